/*
 * Forwards a home screen event id, without attributes, to StatApi.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

/** 2.16 events: the home screen's buttons. */
public class OnEvent_2_16 {
    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }
}
