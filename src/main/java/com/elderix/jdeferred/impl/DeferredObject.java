/*
 * Holds one value that is settled once, and the callbacks waiting on it, behind the object's own
 * monitor. resolve and reject change the state and copy the queued callbacks while holding the
 * lock, then run the copies after releasing it. then, fail and always either queue their callback
 * while pending or run it straight away on the caller's thread. The piping then builds a second
 * DeferredObject that follows the promise a DonePipe returns.
 */
package com.elderix.jdeferred.impl;

import com.elderix.jdeferred.AlwaysCallback;
import com.elderix.jdeferred.Deferred;
import com.elderix.jdeferred.DoneCallback;
import com.elderix.jdeferred.DonePipe;
import com.elderix.jdeferred.FailCallback;
import com.elderix.jdeferred.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * A deferred whose callbacks run on the thread that settles it, in the order they were added.
 */
public class DeferredObject<D, F, P> implements Deferred<D, F, P> {
    /**
     * Guarded by this object's monitor, like every mutable field below; it leaves PENDING at most
     * once.
     */
    private State state = State.PENDING;
    /**
     * Only one of the two results is set; the other stays null, and always() hands over that null.
     */
    private D resolveResult;
    private F rejectResult;
    /**
     * The queues hold callbacks only while PENDING; settling empties them.
     */
    private final List<DoneCallback<D>> doneCallbacks = new ArrayList<>();
    private final List<FailCallback<F>> failCallbacks = new ArrayList<>();
    private final List<AlwaysCallback<D, F>> alwaysCallbacks = new ArrayList<>();

    @Override
    public synchronized State state() {
        return state;
    }

    @Override
    public Deferred<D, F, P> resolve(D resolve) {
        List<DoneCallback<D>> done;
        List<AlwaysCallback<D, F>> always;
        synchronized (this) {
            // A second resolve or reject throws, so each may succeed only once;
            // MasterDeferredObject makes sure it calls each at most once.
            if (state != State.PENDING) {
                throw new IllegalStateException("Deferred object already finished, cannot resolve again");
            }
            state = State.RESOLVED;
            resolveResult = resolve;
            // Copies are needed because clearCallbacks empties the lists before the callbacks run.
            done = new ArrayList<>(doneCallbacks);
            always = new ArrayList<>(alwaysCallbacks);
            clearCallbacks();
        }
        // Callbacks run outside the lock on the resolving thread, done callbacks before always
        // callbacks. One that throws stops the rest, and the exception leaves resolve with the
        // state already RESOLVED.
        for (DoneCallback<D> callback : done) {
            callback.onDone(resolve);
        }
        for (AlwaysCallback<D, F> callback : always) {
            callback.onAlways(State.RESOLVED, resolve, null);
        }
        return this;
    }

    @Override
    public Deferred<D, F, P> reject(F reject) {
        List<FailCallback<F>> fail;
        List<AlwaysCallback<D, F>> always;
        synchronized (this) {
            if (state != State.PENDING) {
                throw new IllegalStateException("Deferred object already finished, cannot reject again");
            }
            state = State.REJECTED;
            rejectResult = reject;
            fail = new ArrayList<>(failCallbacks);
            always = new ArrayList<>(alwaysCallbacks);
            clearCallbacks();
        }
        // Same order as resolve: fail callbacks first, then always callbacks with a null resolved
        // value.
        for (FailCallback<F> callback : fail) {
            callback.onFail(reject);
        }
        for (AlwaysCallback<D, F> callback : always) {
            callback.onAlways(State.REJECTED, null, reject);
        }
        return this;
    }

    /**
     * Drops the references so callbacks that have already run can be garbage-collected.
     */
    private void clearCallbacks() {
        doneCallbacks.clear();
        failCallbacks.clear();
        alwaysCallbacks.clear();
    }

    @Override
    public Promise<D, F, P> promise() {
        // No separate read-only view exists: the promise is this same object.
        return this;
    }

    @Override
    public Promise<D, F, P> then(DoneCallback<D> doneCallback) {
        D result;
        synchronized (this) {
            // While pending the callback waits in the queue, and a later resolve runs it.
            if (state == State.PENDING) {
                doneCallbacks.add(doneCallback);
                return this;
            }
            // A rejected promise never calls done callbacks, so this one is dropped.
            if (state == State.REJECTED) {
                return this;
            }
            result = resolveResult;
        }
        // Already resolved: the callback runs at once on the caller's thread, outside the lock.
        doneCallback.onDone(result);
        return this;
    }

    @Override
    public Promise<D, F, P> fail(FailCallback<F> failCallback) {
        F result;
        synchronized (this) {
            if (state == State.PENDING) {
                failCallbacks.add(failCallback);
                return this;
            }
            // Mirror of then(): a resolved promise drops fail callbacks.
            if (state == State.RESOLVED) {
                return this;
            }
            result = rejectResult;
        }
        failCallback.onFail(result);
        return this;
    }

    @Override
    public Promise<D, F, P> always(AlwaysCallback<D, F> alwaysCallback) {
        State settled;
        D resolved;
        F rejected;
        synchronized (this) {
            if (state == State.PENDING) {
                alwaysCallbacks.add(alwaysCallback);
                return this;
            }
            // Read under the lock so that state and values come from the same settlement.
            settled = state;
            resolved = resolveResult;
            rejected = rejectResult;
        }
        alwaysCallback.onAlways(settled, resolved, rejected);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> then(final DonePipe<D, D_OUT, F_OUT, P_OUT> donePipe) {
        // piped is returned at once and settles later, after this promise and then the pipe's
        // promise have settled.
        final DeferredObject<D_OUT, F_OUT, P_OUT> piped = new DeferredObject<>();
        then(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                // The pipe runs only after this promise resolves, and the outcome of the promise
                // it returns is copied onto piped.
                donePipe.pipeDone(result)
                        .then(new DoneCallback<D_OUT>() {
                            @Override
                            public void onDone(D_OUT out) {
                                piped.resolve(out);
                            }
                        })
                        .fail(new FailCallback<F_OUT>() {
                            @Override
                            public void onFail(F_OUT out) {
                                piped.reject(out);
                            }
                        });
            }
        });
        fail(new FailCallback<F>() {
            @Override
            public void onFail(F result) {
                // Rejections pass through unchanged. The cast is unchecked, so a value that is not
                // really an F_OUT fails only where a caller uses it as one.
                piped.reject((F_OUT) result);
            }
        });
        return piped;
    }
}
