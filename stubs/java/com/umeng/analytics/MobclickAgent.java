/*
 * Stand-in for Umeng's analytics agent (not the real SDK): it sends nothing anywhere; each event
 * and page call is written to the log (tag "MobclickAgent"), and online parameters are those the
 * app was given (none).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean sDebug;

    /**
     * Here the flag only tags the onEvent log lines; Umeng's debug mode makes the SDK log its own
     * work.
     */
    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return null;
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "onEvent " + event + (sDebug ? " (debug)" : ""));
    }

    public static void onEvent(Context context, String event, Map<String, String> attributes) {
        Log.i(TAG, "onEvent " + event + " " + attributes + (sDebug ? " (debug)" : ""));
    }

    public static void onEventBegin(Context context, String event, String label) {
        Log.i(TAG, "onEventBegin " + event + " " + label);
    }

    public static void onEventEnd(Context context, String event, String label) {
        Log.i(TAG, "onEventEnd " + event + " " + label);
    }

    public static void onKVEventBegin(String event, Map<String, String> attributes) {
        Log.i(TAG, "onKVEventBegin " + event + " " + attributes);
    }

    public static void onKVEventEnd(Context context, String event, Map<String, String> attributes) {
        Log.i(TAG, "onKVEventEnd " + event + " " + attributes);
    }

    public static void reportError(Context context, String error) {
        Log.i(TAG, "reportError " + error);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
