package com.ixdenor.analytics.mobile.iwow;

/**
 * create() and createNoOp() each produce a T; callers pick which one to use.
 */
public interface MoatPlugin<T> {
    T create();
    T createNoOp();
}
