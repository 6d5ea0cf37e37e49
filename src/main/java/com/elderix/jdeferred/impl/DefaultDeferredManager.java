/*
 * Combines several promises into one through MasterDeferredObject, which resolves with every value
 * or rejects with the first failure.
 */
package com.elderix.jdeferred.impl;

import com.elderix.jdeferred.Promise;
import com.elderix.jdeferred.multiple.MasterDeferredObject;
import com.elderix.jdeferred.multiple.MasterProgress;
import com.elderix.jdeferred.multiple.MultipleResults;
import com.elderix.jdeferred.multiple.OneReject;

/**
 * Joins promises.
 */
public class DefaultDeferredManager {

    /**
     * A null or empty argument list makes MasterDeferredObject throw IllegalArgumentException.
     */
    public Promise<MultipleResults, OneReject, MasterProgress> when(Promise... promises) {
        return new MasterDeferredObject(promises).promise();
    }
}
