/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * runs its graph requests one after the other, later on the main thread; each request's callback
 * and then the batch's callbacks are called there.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> mRequests = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return mRequests.add(request);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public int size() {
        return mRequests.size();
    }

    /**
     * The SDK answers a batch off the main thread, but here each request is answered inside this
     * main-thread task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : mRequests) {
                    request.executeAndWait();
                }
                for (Callback callback : mCallbacks) {
                    callback.onBatchCompleted(GraphRequestBatch.this);
                }
            }
        });
    }
}
