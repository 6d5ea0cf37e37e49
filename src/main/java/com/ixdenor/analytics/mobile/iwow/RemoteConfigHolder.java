/*
 * Keeps the latest remote config and pushes it into TrackingState. setConfig replaces the config
 * and applies it at once, and apply reapplies it on each resume.
 */
package com.ixdenor.analytics.mobile.iwow;

/**
 * Keeps the remote config that was last given and applies it to the tracking state whenever an
 * activity comes to the front.
 */
class RemoteConfigHolder {
    private static final RemoteConfigHolder INSTANCE = new RemoteConfigHolder();

    private RemoteConfig config = new RemoteConfig(null);

    static RemoteConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with apply so a concurrent apply can't push the old config after the
     * new one.
     */
    synchronized void setConfig(String configString) {
        config = new RemoteConfig(configString);
        apply();
    }

    synchronized void apply() {
        TrackingState.getInstance().apply(config);
    }
}
