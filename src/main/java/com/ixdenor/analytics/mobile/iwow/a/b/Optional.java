/*
 * Wraps a value in which absence means null; get returns null when the value is absent.
 */
package com.ixdenor.analytics.mobile.iwow.a.b;

/**
 * A value that may be absent.
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * Accepts null and then yields an absent Optional.
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
