/*
 * Resolves with a MultipleResults once every input promise has resolved, or rejects with a
 * OneReject for the first rejection. The constructor hooks a fail callback and a done callback
 * onto every input. Both update shared counters under this object's monitor and settle the master
 * outside it.
 */
package com.elderix.jdeferred.multiple;

import com.elderix.jdeferred.DoneCallback;
import com.elderix.jdeferred.FailCallback;
import com.elderix.jdeferred.Promise;
import com.elderix.jdeferred.impl.DeferredObject;

/**
 * Resolves once every promise has resolved, or rejects with the first rejection.
 */
public class MasterDeferredObject extends DeferredObject<MultipleResults, OneReject, MasterProgress> {
    private final MultipleResults results;
    private final int total;
    /**
     * Counts resolved inputs; reaching total while failed is still false triggers the resolve.
     */
    private int doneCount = 0;
    /**
     * Set by the first rejection, so only one reject is ever attempted and later resolves never
     * complete the master.
     */
    private boolean failed = false;

    public MasterDeferredObject(Promise... promises) {
        if (promises == null || promises.length == 0) {
            throw new IllegalArgumentException("Promises is null or empty");
        }
        total = promises.length;
        results = new MultipleResults(total);
        for (int i = 0; i < promises.length; i++) {
            final int index = i;
            final Promise promise = promises[i];
            // An input that has already settled runs its callback during construction, so a new
            // master may already be settled when the constructor returns.
            promise.fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    boolean first;
                    synchronized (MasterDeferredObject.this) {
                        first = !failed;
                        failed = true;
                    }
                    if (first) {
                        reject(new OneReject(index, promise, result));
                    }
                }
            });
            promise.then(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    boolean all;
                    synchronized (MasterDeferredObject.this) {
                        // Results land at their argument index whatever the order: inputs
                        // resolving in the order 2, 0, 1 fill slots 2, 0, 1, and the third call
                        // resolves.
                        results.set(index, new OneResult(index, promise, result));
                        doneCount++;
                        all = doneCount == total && !failed;
                    }
                    if (all) {
                        resolve(results);
                    }
                }
            });
        }
    }
}
