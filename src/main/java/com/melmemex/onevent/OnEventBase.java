/*
 * Static helpers that pass an event id, with or without attributes, straight to StatApi.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

/** Sending of the event ids its subclasses name. */
public class OnEventBase {
    public static void onEventWithoutArgs(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    public static void onEventWithArgs(Context context, String eventId, Map<String, String> values) {
        StatApi.onEvent(context, eventId, values);
    }

    /**
     * Wraps a single key and value in a new map, so callers need not build one.
     */
    public static void onEventWithArgs(Context context, String eventId, String key, String value) {
        Map<String, String> values = new HashMap<String, String>();
        values.put(key, value);
        StatApi.onEvent(context, eventId, values);
    }
}
