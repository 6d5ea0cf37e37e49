/*
 * One instance per process, created lazily under the class lock from the application context. The
 * running flag is read and waited on under the instance's monitor.
 */
package com.melmemex.util;

import android.content.Context;

/** The move of resources into the app's data folder, which screens wait for before they read it. */
public class MoveResHelper {
    private static MoveResHelper sInstance;
    private boolean mRunning = false;

    /**
     * The context is not kept.
     */
    private MoveResHelper(Context context) {
    }

    public static synchronized MoveResHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoveResHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized boolean isMoveTaskRunnig() {
        return mRunning;
    }

    public synchronized void waitForMoveWorkDone() throws InterruptedException {
        // The flag is checked again after each wake-up, so a spurious wake-up cannot end the wait
        // early. When nothing is running the call returns at once, and an interrupt is passed to
        // the caller.
        while (mRunning) {
            wait();
        }
    }
}
