/*
 * Writes messages to the Android log only when the matching TrackingState flag is on, and prefixes
 * each one with the calling object's hash code so that entries from different instances can be
 * told apart.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.util.Log;

class DebugLogger {
    static void log(int level, final String tag, final Object thisObj, final String message) {
        if (TrackingState.getInstance().isDebugLoggingEnabled()) {
            Log.println(level, tag, String.format("id = %s, message = %s", thisObj.hashCode(), message));
        }
    }

    /**
     * Logs at error level with the throwable's stack trace attached, under the same debug flag.
     */
    static void log(final String tag, final Object thisObj, final String message, final Throwable throwable) {
        if (TrackingState.getInstance().isDebugLoggingEnabled()) {
            Log.e(tag, String.format("id = %s, message = %s", thisObj.hashCode(), message), throwable);
        }
    }

    static void logVerbose(int level, final String tag, final Object thisObj, final String message) {
        if (TrackingState.getInstance().isVerboseLoggingEnabled()) {
            Log.println(level, tag, String.format("id = %s, message = %s", thisObj.hashCode(), message));
        }
    }
}
