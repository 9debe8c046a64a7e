package io.selvedex.sdk.a;

/** Gives a snapshot of the user properties. */
public interface r {
    io.selvedex.sdk.domain.model.q a();
}
