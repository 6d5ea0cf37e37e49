/*
 * Starts tracking by recording the logging request, following activities, then applying the
 * current remote config; the partner key is stored for the factory.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.app.Application;

/**
 * Starts tracking for the application: follows its activities and applies the remote config.
 */
class MoatAnalyticsImpl extends MoatAnalytics {
    /**
     * Volatile so a key set on one thread is seen by the factory on another; it stays null until
     * prepareNativeDisplayTracking is called.
     */
    private static volatile String partnerKey;

    @Override
    public void start(MoatOptions moatOptions, Application application) {
        TrackingState.getInstance().setLoggingRequested(moatOptions.loggingEnabled);
        ActivityState.init(application);
        RemoteConfigHolder.getInstance().apply();
    }

    @Override
    public void prepareNativeDisplayTracking(String partnerKey) {
        MoatAnalyticsImpl.partnerKey = partnerKey;
    }

    static String getPartnerKey() {
        return partnerKey;
    }
}
