/*
 * Holds sticker-related event ids and forwards them to StatApi in one of three ways: plain, with a
 * caller-built map, or with one key/value pair wrapped in a fresh map.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_20_A {

	/** 贴纸点击调用该函数 */
	public static final String STAMP_CLICK_ENTER_ACTIVITY = "edit_sticker_button_click";// 贴纸点击
	public static final String CLICK_DETAIL_STAMP = "edit_sticker_detail_click";// 点击了贴纸详细信息

	/**
	 * 编辑界面调用该函数 若编辑界面底部无贴纸跳转行为则应无此数据 若有，则：
	 * 下载点击：StampDown:yes，跳转点击：StampDown:no，如果没有点击则无数据
	 */
	public static final String DODN_STAMP_LIST = "edit_sticker_save_click";

	public static void onEvent(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	public static void onEventWithArgs(Context context, String eventId,
			Map<String, String> values) {
		StatApi.onEvent(context, eventId, values);
	}

	public static void onEventWithArgs(Context context, String eventId,
			String key, String value) {
		// A new map is made on each call; for example, key StampDown with value yes gives
		// {StampDown=yes}.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		StatApi.onEvent(context, eventId, values);
	}

}
