/*
 * Sends analytics events through StatApi with no parameters, with a caller-supplied map, or with
 * one key/value pair, and also marks the begin and end of timed events. Begin and end each attach
 * the same fixed "key"/"value" pair, so both halves of a timed event carry matching parameters.
 * The constants name the beauty camera, beauty edit and editor events.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

// 2.40 events
public class OnEvent_2_40 {

	// 无参数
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
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		StatApi.onEvent(context, eventId, map);
	}

	public static void onEventBegin(String eventId) {
		Map<String, String> map = new HashMap<String, String>();
		// Only this fixed placeholder pair is sent, so callers cannot add parameters to a timed
		// event here; unlike onEventEnd, onEventBegin takes no Context.
		map.put("key", "value");
		StatApi.onEventBegin(eventId, map);
	}

	public static void onEventEnd(Context context, String eventId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "value");
		StatApi.onEventEnd(context, eventId, map);
	}
	
	/**
	 * Beauty camera
	 */
	public static final String KEY_BEAUTYCAMERA_GALLERY_CLICK = "beautyCamera_gallery_click";
	
	public static final String KEY_BEAUTYCAMERA_CAPTURE_CLICK = "beautyCamera_capture_click";

	/**
	 * Beauty edit
	 */
	public static final String KEY_BEAUTYEDIT_BEAUTYITEM_CLICK = "beautyEdit_beautyItem_click";

	public static final String KEY_BEAUTYEDIT_BACK_CLICK = "beautyEdit_back_click";
	
	public static final String KEY_BEAUTYEDIT_SAVE_CLICK = "beautyEdit_save_click";
	
	/**
	 * Edit
	 */
	public static final String KEY_EDITOR_SAVESHARE_CLICK = "edit_saveShare_click";
	
}
