/*
 * Reading side of a value settled once: its state, done and fail callbacks, an always callback,
 * and piping into a new promise.
 */
package com.elderix.jdeferred;

/**
 * The reading side of a {@link Deferred}: callbacks run once the value is settled, at once when
 * it already is.
 */
public interface Promise<D, F, P> {

    enum State {
        PENDING, REJECTED, RESOLVED
    }

    /**
     * In DeferredObject this moves from PENDING to RESOLVED or REJECTED at most once and never
     * goes back.
     */
    State state();

    Promise<D, F, P> then(DoneCallback<D> doneCallback);

    /**
     * The returned promise settles as the promise that the pipe makes from this one's value; a
     * rejection of this one is handed on as it is.
     */
    <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> then(DonePipe<D, D_OUT, F_OUT, P_OUT> donePipe);

    Promise<D, F, P> fail(FailCallback<F> failCallback);

    Promise<D, F, P> always(AlwaysCallback<D, F> alwaysCallback);
}
