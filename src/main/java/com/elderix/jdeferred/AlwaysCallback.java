/*
 * Receives a promise state together with its resolved and rejected values.
 */
package com.elderix.jdeferred;

public interface AlwaysCallback<D, R> {
    void onAlways(Promise.State state, D resolved, R rejected);
}
