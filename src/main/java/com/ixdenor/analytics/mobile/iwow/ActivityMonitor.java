package com.ixdenor.analytics.mobile.iwow;

/**
 * Holds the tracking state that the remote config and the start options set: whether tracking
 * is on, and how much is logged.
 */
class ActivityMonitor {

    enum LogLevel {
        OFF, ON
    }

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private volatile LogLevel logLevel = LogLevel.OFF;
    private volatile boolean loggingRequested = false;
    private volatile RemoteConfig config = new RemoteConfig(null);

    static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    void setLoggingRequested(boolean loggingRequested) {
        this.loggingRequested = loggingRequested;
    }

    void apply(RemoteConfig config) {
        this.config = config;
        this.logLevel = config.getLogLevel();
    }

    boolean isTrackingEnabled() {
        return logLevel == LogLevel.ON;
    }

    boolean isDebugLoggingEnabled() {
        return loggingRequested || config.isDebugEnabled();
    }

    boolean isVerboseLoggingEnabled() {
        return config.isFullEnabled();
    }
}
