/*
 * Stand-in for a Firebase Performance trace (not the real SDK): see FirebasePerformance.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String mName;
    private final Map<String, Long> mCounters = new LinkedHashMap<String, Long>();
    private long mStart;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void incrementCounter(String counter, long by) {
        Long value = mCounters.get(counter);
        mCounters.put(counter, value == null ? by : value + by);
    }

    public void stop() {
        // Without start() this counts from zero; the real trace rejects such a stop.
        Log.i("FirebasePerformance", mName + " " + (SystemClock.elapsedRealtime() - mStart) + " ms " + mCounters);
    }
}
