/*
 * Sends analytics events to Google Analytics through an instance and tracker held in static
 * fields, so every instance uses whatever the latest init created. init must come first: before
 * it, onEvent, setDebugMode, onStart and onStop skip their work because those fields are null.
 * Events are sent as category/action/label hits, and the category gets a "Debug" suffix when
 * CommonUtil.DEBUG is set. onStart and onStop report activity visibility when they are given an
 * Activity. The remaining callbacks are empty, and getConfigParams returns null.
 */
package com.melmemex.stat;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melmemex.util.CommonUtil;

import java.util.Map;

/**
 * 封装了Google Analytics 的统计工具类
 */
public class GoogleAnalyticsStatApiImpl implements StatApiImpl {

    /**
     * Static, so shared by all instances and replaced on each init call.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void init(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        // Hits are queued locally and dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker/property Id
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void updateOnlineConfig(Context context) {

    }

    @Override
    public void onEventBegin(Context context, String event, String label) {

    }

    @Override
    public void onEventEnd(Context context, String event, String label) {

    }

    @Override
    public void onEventBegin(String event, Map<String, String> attributes) {

    }

    @Override
    public void onEventEnd(Context context, String event, Map<String, String> attributes) {

    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> attributes) {
        if (tracker != null) {
            // One hit per attribute entry. For event "share" with {"type":"photo","src":"album"},
            // two hits go out, each with category "share" (or "shareDebug"), the key as action and
            // the value as label. An empty map sends nothing.
            for (String key : attributes.keySet()) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(CommonUtil.DEBUG ? event + "Debug" : event)
                        .setAction(key)
                        .setLabel(attributes.get(key))
                        .build());
            }
        }
    }

    @Override
    public void onEvent(Context context, String event) {
        if (tracker != null) {
            // Only a category is set; the hit carries no action or label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtil.DEBUG ? event + "Debug" : event).build());
        }
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void setDebugMode(Boolean enable) {
        if (analytics != null) {
            // Dry run keeps hits from reaching the service while debug mode is on; the call is
            // ignored before init.
            analytics.setDryRun(enable);
        }
    }

    @Override
    public void reportError(Context context, String error) {

    }

    @Override
    public void onStop(Context context) {
        // Only activities can be reported; other contexts, and calls made before init, are
        // ignored.
        if (context instanceof Activity && analytics != null) {
            analytics.reportActivityStop((Activity) context);
        }
    }

    @Override
    public void onStart(Context context) {
        if (context instanceof Activity && analytics != null) {
            analytics.reportActivityStart((Activity) context);
        }
    }
}
