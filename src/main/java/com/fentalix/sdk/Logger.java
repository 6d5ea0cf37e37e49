/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.fentalix.sdk;

import android.util.Log;

final class Logger {
    private static final String TAG = "fentalix";

    private Logger() {
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }
}
