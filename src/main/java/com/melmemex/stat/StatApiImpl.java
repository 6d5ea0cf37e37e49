/*
 * Declares the calls one analytics backend accepts. StatApi forwards a subset of them to each
 * implementation in its list.
 */
package com.melmemex.stat;

import android.content.Context;

import java.util.Map;

/** One analytics backend that StatApi hands the app's events to. */
public interface StatApiImpl {
    void init(Context context);

    /**
     * Null means the key is not set here, which makes StatApi ask the next backend.
     */
    String getConfigParams(Context context, String key);

    void updateOnlineConfig(Context context);

    /**
     * The begin and end calls come in two forms: one keyed by a label, the other by an attribute
     * map.
     */
    void onEventBegin(Context context, String event, String label);

    void onEventEnd(Context context, String event, String label);

    void onEventBegin(String event, Map<String, String> attributes);

    void onEventEnd(Context context, String event, Map<String, String> attributes);

    void onEvent(Context context, String event, Map<String, String> attributes);

    void onEvent(Context context, String event);

    void onCreate(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void setDebugMode(Boolean enable);

    void reportError(Context context, String error);

    void onStop(Context context);

    void onStart(Context context);
}
