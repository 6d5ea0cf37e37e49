/*
 * Shows the pattern for a stats wrapper. Each static method builds a fresh HashMap from fixed
 * private keys to the caller's values, then passes it with a fixed event id to StatApi.onEvent.
 * The methods share no state, so they can be called in any order.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;

/**
 * 模板
 */
public class TemplateOnEvent {

    private static final String EVENT_ID_A = "event_a";
    private static final String KEY_A = "key_a_of_event_a";

    private static final String EVENT_ID_B = "event_b";
    private static final String KEY_B_1 = "key_1_of_event_b";
    private static final String KEY_B_2 = "key_2_of_event_b";

    private static final String EVENT_ID_C = "event_c";
    private static final String KEY_C = "key_a_of_event_c";

    private static final String EVENT_ID_D = "event_d";
    private static final String KEY_D_1 = "key_1_of_event_d";
    private static final String KEY_D_2 = "key_2_of_event_d";

    /**
     * 场景1：唯一Key带一个参数的无return.
     */
    public static void onEventA(Context context, String value1) {
        // A new map on every call, so one report's parameters never carry into another.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(KEY_A, value1);
        StatApi.onEvent(context, EVENT_ID_A, param);
    }

    /**
     * 场景2：唯一Key带两个参数的无return.
     */
    public static void onEventB(Context context, String value1, String value2) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Both keys are always put, and a null value is stored as well, since HashMap accepts null
        // values.
        param.put(KEY_B_1, value1);
        param.put(KEY_B_2, value2);
        StatApi.onEvent(context, EVENT_ID_B, param);
    }

    /**
     * 场景3：唯一Key带一个参数.
     */
    public static void onEventC(Context context, String aValue) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(KEY_C, aValue);
        StatApi.onEvent(context, EVENT_ID_C, param);
    }

    /**
     * 场景4：唯一Key带两个参数.
     */
    public static void onEventD(Context context, String value1, String value2) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(KEY_D_1, value1);
        param.put(KEY_D_2, value2);
        StatApi.onEvent(context, EVENT_ID_D, param);
    }

}
