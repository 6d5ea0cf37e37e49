/*
 * Prints an exception's stack trace under the tag MoatException when debug logging is on, and
 * otherwise drops it silently.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.util.Log;

class MoatErrorReporter extends Exception {

    static void report(Exception e)
    {
        if (TrackingState.getInstance().isDebugLoggingEnabled()) {
                Log.e("MoatException", Log.getStackTraceString(e));
        }
    }
}
