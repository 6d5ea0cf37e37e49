/*
 * Settles a promise once, by resolve or reject; promise() hands out the reading side.
 */
package com.elderix.jdeferred;

/**
 * A value that is settled once, by resolve or reject.
 */
public interface Deferred<D, F, P> extends Promise<D, F, P> {

    Deferred<D, F, P> resolve(D resolve);

    Deferred<D, F, P> reject(F reject);

    Promise<D, F, P> promise();
}
