/*
 * Holds the single shared no-fill error and posts callbacks to the main looper, so they run after
 * the caller has returned.
 */
package com.fentalix.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * This build has no fentalix ad server to ask, so every load ends as a request with no fill: the
 * error is posted to the main thread, where the SDK's callbacks run.
 */
final class NoFill {
    static final ADError ERROR = new ADError(ADError.ERROR_NO_FILL, "no fill");

    private NoFill() {
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
