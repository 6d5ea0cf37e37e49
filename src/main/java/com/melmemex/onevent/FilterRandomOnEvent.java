/*
 * Keeps a count of taps on the random-filter button and reports it as one analytics event carrying
 * the count, then resets it.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the taps on the random-filter button in a row; the count is reported when another button
 * is tapped or the screen pauses, and then starts again.
 */
public class FilterRandomOnEvent {
    public static final String EVENT_ID_FILTER_RANDOM = "camera_filter_random_times";
    public static final String EVENT_KEY_TIMES = "times";
    private int mClickTimes = 0;

    public void onClickRandomButton() {
        mClickTimes++;
    }

    public void onClickOtherButtonOrPause(Context context) {
        // With no taps since the last report, nothing is sent.
        if (mClickTimes <= 0) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put(EVENT_KEY_TIMES, String.valueOf(mClickTimes));
        // Reset before sending, so the next run counts from 0. Three taps send "times" = "3".
        mClickTimes = 0;
        StatApi.onEvent(context, EVENT_ID_FILTER_RANDOM, values);
    }
}
