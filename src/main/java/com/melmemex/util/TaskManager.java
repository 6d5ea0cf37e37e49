/*
 * Holds one process-wide instance whose running-task count gates waitDone. A caller blocks on that
 * instance's monitor until the count is zero.
 */
package com.melmemex.util;

/** Background work that a photo decode must wait for before it reads the files. */
public class TaskManager {
    private static final TaskManager sInstance = new TaskManager();
    private int mRunning = 0;

    public static TaskManager instance() {
        return sInstance;
    }

    /** Blocks until no task is running. */
    public synchronized void waitDone() {
        while (mRunning > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before returning, so the caller still sees the
                // interruption even though the count may be above zero.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
