/*
 * The failure side of Result: of(message) leaves throwable null, while of(throwable) keeps it and
 * takes its toString as the message, e.g. "java.io.IOException: timeout".
 */
package io.selvedex.sdk.domain.model;

public final class Error<T> implements Result<T> {
    public final String message;
    public final Throwable throwable;

    private Error(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public static <T> Error<T> of(String message) {
        return new Error<>(message, null);
    }

    public static <T> Error<T> of(Throwable throwable) {
        return new Error<>(String.valueOf(throwable), throwable);
    }
}
