/*
 * The success side of Result; empty() is the same as of(null), a Success whose value is null.
 */
package io.selvedex.sdk.domain.model;

public final class Success<T> implements Result<T> {
    public final T value;

    private Success(T value) {
        this.value = value;
    }

    public static <T> Success<T> of(T value) {
        return new Success<>(value);
    }

    /** A success that carries no value. */
    public static <T> Success<T> empty() {
        return new Success<>(null);
    }
}
