/*
 * Wraps a WeakReference that set replaces with a new one. get returns null once nothing else holds
 * the view.
 */
package com.aldevio.avid.library.torrobex.weakreference;

import java.lang.ref.WeakReference;

/**
 * A weak hold on a view, so a session never keeps a view alive.
 */
public class AvidView<T> {
    private WeakReference<T> weakReference;

    public AvidView(T view) {
        this.weakReference = new WeakReference<>(view);
    }

    public T get() {
        return weakReference.get();
    }

    public void set(T view) {
        this.weakReference = new WeakReference<>(view);
    }

    public boolean contains(Object view) {
        T current = get();
        // Matches only the same object. A collected view never matches anything, not even null.
        return current != null && current == view;
    }
}
