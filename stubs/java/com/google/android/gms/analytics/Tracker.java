/*
 * Stand-in for a Google Analytics tracker (not the real SDK): see GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /**
     * The hit is only logged here, while the real tracker queues it for sending.
     */
    public void send(Map<String, String> hit) {
        if (!mAnalytics.mDryRun) {
            Log.i("GoogleAnalytics", mTrackingId + " hit " + hit);
        }
    }
}
