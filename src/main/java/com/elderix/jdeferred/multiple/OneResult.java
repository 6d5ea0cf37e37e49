/*
 * Immutable record of one input's index, promise and resolved value, stored in MultipleResults at
 * that same index.
 */
package com.elderix.jdeferred.multiple;

import com.elderix.jdeferred.Promise;

/**
 * The value that one of the promises handed to when() resolved with.
 */
public class OneResult {
    private final int index;
    private final Promise promise;
    private final Object result;

    public OneResult(int index, Promise promise, Object result) {
        this.index = index;
        this.promise = promise;
        this.result = result;
    }

    /**
     * The position among the when() arguments, counting from 0, which matches its MultipleResults
     * slot.
     */
    public int getIndex() {
        return index;
    }

    /** The value it resolved with. */
    public Object getResult() {
        return result;
    }

    /**
     * Uses the promise's own toString, because the promise has no getter.
     */
    @Override
    public String toString() {
        return "OneResult [index=" + index + ", promise=" + promise + ", result=" + result + "]";
    }
}
