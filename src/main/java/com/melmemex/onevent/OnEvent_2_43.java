/*
 * Offers the same three StatApi entry points as the other event classes: id only, a caller's map,
 * or one key/value pair. Its constants name the home recommend button events with their
 * recommendName key, the editor filter category click and the two collage category clicks.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_43 {

    public static void onEventWithoutArgs(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    // 多个参数
    public static void onEventWithArgs(Context context, String eventId,
                                       Map<String, String> map) {
        StatApi.onEvent(context, eventId, map);
    }

    // 带有单个参数
    public static void onEventWithArgs(Context context, String eventId,
                                       String key, String value) {
        // Builds a new one-entry map per call; for example, MAINPAGE_RECOMMEND_NAME with a
        // recommend name gives {"recommendName": name}.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        StatApi.onEvent(context, eventId, map);
    }

    public static final String MAINPAGE_RECOMMEND_BUTTON_SHOW = "home_recommend_button_show";
    public static final String MAINPAGE_RECOMMEND_BUTTON_CLICK = "home_recommend_button_click";
    public static final String MAINPAGE_RECOMMEND_NAME = "recommendName";
    public static final String EDITOR_FILTER_CATEGORY_CLICK = "edit_filter_button_click";
    public static final String COLLAGE_CUTE_CATEGORY_CLICK = "collage_editpage_Funnycollage_click";
    public static final String COLLAGE_MULTI_CATEGORY_CLICK = "collage_editpage_Gridcollage_click";

}
