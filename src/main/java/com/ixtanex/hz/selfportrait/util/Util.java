/*
 * Adds an overload of startBackgroundJob that takes a title and a message.
 */
package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.os.Handler;

/**
 * The editor's helpers: those of com.melmemex.util.Util, and a background job with a title and
 * a message.
 */
public class Util extends com.melmemex.util.Util {

    /** Runs job off the main thread behind the progress dialog; title and message may be empty. */
    public static void startBackgroundJob(Activity activity, String title, String message, Runnable job,
                                          Handler handler) {
        // The title and message are dropped here: the job goes unchanged to the parent's
        // three-argument overload.
        startBackgroundJob(activity, job, handler);
    }
}
