package io.selvedex.sdk.domain.model;

/** The outcome of an SDK operation: a Success or an Error. */
public interface Result<T> {
}
