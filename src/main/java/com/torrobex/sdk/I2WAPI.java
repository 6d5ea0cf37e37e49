/*
 * Static calls through which an app drives the SDK engine, the instance that I2WApi.getInstance
 * returns for a context. init must run first: it sets the test-mode flag and the log level, gets
 * the engine, and attaches the launching activity. Resume and pause work is queued on the engine
 * with enqueueTask instead of being run directly. The remaining calls are plain queries or reports
 * passed on to the engine.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.listener.Task2;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's entry point for an app: it starts the SDK from the first activity and hands the
 * activities' resumes and pauses, and the in-stream ads' questions, to the SDK's engine.
 */
public class I2WAPI {
    /**
     * Shared by all threads. incrementAndGet makes every key unique within the process, starting
     * one above the clock value read when the class loaded.
     */
    private static final AtomicLong requestKeys = new AtomicLong(System.currentTimeMillis());

    /**
     * Starts the engine, which loads its config and ads, and attaches the activity. With debug on
     * everything is logged; test mode asks the servers for test ads.
     */
    public static void init(Activity activity, boolean debug, boolean testMode) {
        // The flag is set before the engine is obtained on the next lines, so the engine can
        // already read it.
        SdkConfig.testMode = testMode;
        if (debug) {
            // Debug only raises the log level; without it, the level is left as it is.
            Logger.setLevel(Logger.LogLevel.V, true);
        }
        // The engine is looked up by the application context, the same context every later call
        // passes.
        I2WApi api = I2WApi.getInstance(activity.getApplicationContext(), true);
        api.attachActivity(activity);
    }

    /** The engine starts on a thread of its own: until it is up, the session calls wait for it. */
    public static void onActivityResume(final Activity activity) {
        final I2WApi api = I2WApi.getInstance(activity.getApplicationContext());
        api.enqueueTask(new Task2() {
            @Override
            public void execute() {
                // The activity is attached before the session starts, so the session runs with the
                // resumed activity set.
                api.attachActivity(activity);
                api.startSession();
            }
        });
    }

    public static void onActivityPause(Activity activity) {
        final I2WApi api = I2WApi.getInstance(activity.getApplicationContext());
        api.enqueueTask(new Task2() {
            @Override
            public void execute() {
                api.endSession();
            }
        });
    }

    public static boolean isTestMode(Context context) {
        return SdkConfig.testMode;
    }

    /** A new key that ties an in-stream ad's requests and reports together. */
    public static long getRequestKey(Context context) {
        return requestKeys.incrementAndGet();
    }

    public static boolean isConfigReady(Context context) {
        return I2WApi.getInstance(context).isSdkReady();
    }

    public static boolean isAdServing(Context context) {
        return I2WApi.getInstance(context).canShowAd();
    }

    public static boolean hasReadyAd(Context context, String placement) {
        return I2WApi.getInstance(context).hasPlayableAd(placement);
    }

    public static List<CEAdBreak> getAdBreaks(Context context, String placement) {
        return I2WApi.getInstance(context).getAdBreaks(placement);
    }

    public static void registerActivityStatusListener(Context context, ActivityStatusListener listener) {
        I2WApi.getInstance(context).addActivityListener(listener);
    }

    /** Reports how an in-stream placement's request went (code 1 for cue points loaded). */
    public static void reportInStreamStatus(Context context, String placement, long duration, long requestKey, int code) {
        I2WApi api = I2WApi.getInstance(context);
        // The ad breaks are sent as the list's String.valueOf text, which is 'null' when there is
        // no list.
        api.reportAppRequest(requestKey, placement, String.valueOf(api.getAdBreaks(placement)), duration, code);
    }
}
