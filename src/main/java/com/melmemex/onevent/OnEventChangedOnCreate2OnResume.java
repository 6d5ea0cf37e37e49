/*
 * Queues analytics events in two parallel lists and sends them all, in order, on the next onResume
 * call. Entry i of sIds pairs with entry i of sValues, and a null map marks an event without
 * attributes. Both lists are guarded by the class lock.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events noted while a screen is created, sent when the next activity resumes (so that they count
 * only screens the user got to see).
 */
public class OnEventChangedOnCreate2OnResume {
    private static final List<String> sIds = new ArrayList<String>();
    private static final List<Map<String, String>> sValues = new ArrayList<Map<String, String>>();

    public static synchronized void onEvent(String eventId) {
        sIds.add(eventId);
        // The null placeholder keeps the two lists the same length.
        sValues.add(null);
    }

    public static synchronized void onEvent(String eventId, String key, String value) {
        Map<String, String> values = new HashMap<String, String>();
        values.put(key, value);
        sIds.add(eventId);
        sValues.add(values);
    }

    public static void onResume(Context context) {
        List<String> ids;
        List<Map<String, String>> values;
        // Copies and clears under the lock, then sends outside it. StatApi calls do not hold the
        // lock, and events queued meanwhile wait for the next resume.
        synchronized (OnEventChangedOnCreate2OnResume.class) {
            ids = new ArrayList<String>(sIds);
            values = new ArrayList<Map<String, String>>(sValues);
            sIds.clear();
            sValues.clear();
        }
        for (int i = 0; i < ids.size(); i++) {
            // A null map selects the call without attributes.
            if (values.get(i) == null) {
                StatApi.onEvent(context, ids.get(i));
            } else {
                StatApi.onEvent(context, ids.get(i), values.get(i));
            }
        }
    }
}
