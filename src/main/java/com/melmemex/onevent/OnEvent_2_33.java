/*
 * Forwards analytics events to StatApi, either with an event id alone or with one key/value pair
 * wrapped in a new map. It also holds the id, key and value strings that callers pass to those two
 * methods. The class keeps no state, so each call stands on its own.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;

// 统计事件2.33
public class OnEvent_2_33 {
	
	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	public static void onEventWithArgs(Context context, String eventId,
									   String key, String val) {
		// A fresh single-entry map is built on every call, so no map is shared between events; key
		// "fastSelfie" with value "on" sends exactly that one pair.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, val);
		StatApi.onEvent(context, eventId, map);
	}
	
	public static final String EVENT_KAY_AD_LAYER = "ad_layer";

	public static final String EVENT_KAY_FASTSELFIE = "fastSelfie";
	
	public static final String EVENT_VALUE_FIRST = "first";
	public static final String EVENT_VALUE_SECOND = "second";
	public static final String EVENT_VALUE_THIRD = "third";

	public static final String EVENT_VALUE_ON = "on";
	public static final String EVENT_VALUE_OFF = "off";
	
	public static final String EVENT_ID_SETTING_FASTSELFIE_CLICK = "setting_fastSelfie_click";
	public static final String EVENT_ID_CAMERA_CLICK_CAPTURE_PART2 = "camera_click_capture_part2";
	
	
	public static final String EVENT_ID_AD_HOME_FLASHPAGE_REQUEST = "ad_home_flashPage_request";
	public static final String EVENT_ID_AD_GIFTBOX_REQUEST = "ad_giftbox_request";
	public static final String EVENT_ID_AD_SHARE_REQUEST = "ad_share_request";
	public static final String EVENT_ID_AD_GALLERY_REQUEST = "ad_gallery_request";
}
