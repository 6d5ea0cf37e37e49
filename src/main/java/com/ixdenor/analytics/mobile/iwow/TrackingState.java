/*
 * Holds the process-wide tracking mode and logging flags. The mode and config come from the last
 * apply call, and the logging request comes from the start options. All fields are volatile, so
 * reads on any thread see the latest write.
 */
package com.ixdenor.analytics.mobile.iwow;

/**
 * Holds the tracking state that the remote config and the start options set: whether tracking
 * is on, and how much is logged.
 */
class TrackingState {

    enum TrackingMode {
        OFF, ON
    }

    private static final TrackingState INSTANCE = new TrackingState();

    /**
     * Off until a config is applied, so factories hand out inert trackers before start.
     */
    private volatile TrackingMode trackingMode = TrackingMode.OFF;
    private volatile boolean loggingRequested = false;
    private volatile RemoteConfig config = new RemoteConfig(null);

    static TrackingState getInstance() {
        return INSTANCE;
    }

    void setLoggingRequested(boolean loggingRequested) {
        this.loggingRequested = loggingRequested;
    }

    void apply(RemoteConfig config) {
        this.config = config;
        this.trackingMode = config.getTrackingMode();
    }

    boolean isTrackingEnabled() {
        return trackingMode == TrackingMode.ON;
    }

    boolean isDebugLoggingEnabled() {
        // Either source turns debug logging on, so the start option can't switch off logging that
        // the config enables.
        return loggingRequested || config.isDebugEnabled();
    }

    boolean isVerboseLoggingEnabled() {
        return config.isFullEnabled();
    }
}
