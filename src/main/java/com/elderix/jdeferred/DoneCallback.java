/*
 * Callback that receives the value a promise resolved with.
 */
package com.elderix.jdeferred;

public interface DoneCallback<D> {
    void onDone(D result);
}
