/*
 * Turns a resolved value into the promise that a piped then() follows.
 */
package com.elderix.jdeferred;

public interface DonePipe<D, D_OUT, F_OUT, P_OUT> {
    Promise<D_OUT, F_OUT, P_OUT> pipeDone(D result);
}
