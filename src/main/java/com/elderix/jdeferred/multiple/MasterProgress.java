/*
 * Holds three counts fixed at construction: inputs done, inputs failed, and the total.
 */
package com.elderix.jdeferred.multiple;

/**
 * How many of the promises handed to when() have settled.
 */
public class MasterProgress {
    private final int done;
    private final int fail;
    private final int total;

    /**
     * Values are stored as given, with no check that done plus fail stays within total.
     */
    public MasterProgress(int done, int fail, int total) {
        this.done = done;
        this.fail = fail;
        this.total = total;
    }

    public int getDone() {
        return done;
    }

    public int getFail() {
        return fail;
    }

    public int getTotal() {
        return total;
    }
}
