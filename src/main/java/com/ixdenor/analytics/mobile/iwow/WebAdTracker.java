package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;

/**
 * The Activity overload is deprecated; startTracking() and stopTracking() are the calls without it.
 */
public interface WebAdTracker {
    void startTracking();

    @Deprecated
    void startTracking(Activity activity);

    void stopTracking();
}
