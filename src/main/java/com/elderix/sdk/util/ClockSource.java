/*
 * Thin wrappers over the platform clocks; getCurrentTime, getSystemTimeMillis and now all read the
 * wall clock.
 */
package com.elderix.sdk.util;

import android.os.SystemClock;

/**
 * The clocks the SDK reads: wall time and the time since boot.
 */
public class ClockSource {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public long now() {
        // Goes through getCurrentTime, so overriding that method changes now too.
        return getCurrentTime();
    }
}
