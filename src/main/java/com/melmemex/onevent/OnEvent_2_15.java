/*
 * Holds home screen event ids and forwards one id without attributes to StatApi.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

/** 2.15 events: the home screen. */
public class OnEvent_2_15 {
    public static final String EVENT_ID_HOME_ONCREATE = "home_oncreate";
    public static final String EVENT_ID_HOME_ONDESTROY = "home_ondestroy";
    public static final String EVENT_ID_HOME_EDIT_CLICK = "home_edit_click";

    /**
     * Sends any id given, not only the constants above.
     */
    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }
}
