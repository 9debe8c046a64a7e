package io.selvedex.sdk.event;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** A value that may be missing: a supplier that returns null or throws gives no value. */
public final class NullableValue<T> {
    private final T value;

    private NullableValue(T value) {
        this.value = value;
    }

    public static <T> NullableValue<T> of(Callable<T> supplier) {
        try {
            return new NullableValue<>(supplier.call());
        } catch (Exception e) {
            return new NullableValue<>(null);
        }
    }

    public T getOrElse(Supplier<T> other) {
        return value != null ? value : other.get();
    }
}
