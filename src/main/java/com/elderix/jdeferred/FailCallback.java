/*
 * Callback that receives the value a promise was rejected with.
 */
package com.elderix.jdeferred;

public interface FailCallback<F> {
    void onFail(F result);
}
