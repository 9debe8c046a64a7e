package io.selvedex.sdk.component;

/** Receives one value per update. */
public interface IObserver<T> {
    void update(T value);
}
