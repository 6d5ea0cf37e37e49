/*
 * Fixed-size array of OneResult slots, filled by index from MasterDeferredObject.
 */
package com.elderix.jdeferred.multiple;

/**
 * The values of all the promises handed to when(), in the order they were handed.
 */
public class MultipleResults {
    private final OneResult[] results;

    public MultipleResults(int size) {
        this.results = new OneResult[size];
    }

    /**
     * Package-private, so only this package fills slots; an index outside 0..size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    void set(int index, OneResult result) {
        results[index] = result;
    }

    /**
     * A slot that was never filled reads as null.
     */
    public OneResult get(int index) {
        return results[index];
    }

    public int size() {
        return results.length;
    }
}
