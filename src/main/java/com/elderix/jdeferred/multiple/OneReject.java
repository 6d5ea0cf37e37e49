/*
 * Immutable record of the index, promise and reason of the rejection that rejected a when()
 * result.
 */
package com.elderix.jdeferred.multiple;

import com.elderix.jdeferred.Promise;

/**
 * The first of the promises handed to when() that was rejected, and why.
 */
public class OneReject {
    private final int index;
    private final Promise promise;
    private final Object reject;

    /**
     * index is the input's position among the when() arguments, counting from 0.
     */
    public OneReject(int index, Promise promise, Object reject) {
        this.index = index;
        this.promise = promise;
        this.reject = reject;
    }

    public int getIndex() {
        return index;
    }

    public Object getReject() {
        return reject;
    }

    /**
     * The promise has no getter, so it shows up only in this string.
     */
    @Override
    public String toString() {
        return "OneReject [index=" + index + ", promise=" + promise + ", reject=" + reject + "]";
    }
}
