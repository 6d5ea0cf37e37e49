package com.ixdenor.analytics.mobile.iwow;

/**
 * a() and b() each produce a T; callers pick which one to use.
 */
public interface MoatPlugin<T> {
    T a();
    T b();
}
