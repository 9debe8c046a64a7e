package io.selvedex.sdk.domain.function;

import io.selvedex.sdk.domain.model.Result;

/** Told how an operation ended. */
public interface Completion {
    void handle(Result<?> result);
}
