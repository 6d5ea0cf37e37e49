package com.ixdenor.analytics.mobile.iwow.a.b;

/**
 * A value that may be absent.
 */
public final class a<T> {
    private final T value;

    private a(T value) {
        this.value = value;
    }

    public static <T> a<T> a(T value) {
        return new a<>(value);
    }

    public boolean b() {
        return value != null;
    }

    public T c() {
        return value;
    }
}
