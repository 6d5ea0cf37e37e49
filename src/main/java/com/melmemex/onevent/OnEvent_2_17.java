/*
 * Holds the event-id, parameter-key and parameter-value strings for the collage select, edit and
 * share pages, and forwards events to StatApi. Callers pick an id constant and, when the event
 * needs parameters, build a map from a key constant such as EVENT_KEY_INVATEITEM and a value
 * constant such as EVENT_VALUE_INVATEITEM_FACEBOOK. They then call one of the static methods. Each
 * method is a single StatApi.onEvent call, and nothing is stored between calls, so no call order
 * is required.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.Map;

public class OnEvent_2_17 {

	private static final String TAG = OnEvent_2_17.class.getName();

	/**
	 * Makes the same single StatApi call as onEvent(Context, String) further down, so either name
	 * gives the same result.
	 */
	public static void onEventMainAct(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	public static final String EVENT_ID_COLLAGE_INVATE = "collage_sharepage_invite";
	public static final String EVENT_ID_COLLAGE_BOTTOMBACK = "collage_sharepage_bottomback";
	/**
	 * Map key for the invite event; pair it with one of the two value constants below, e.g.
	 * {Inviteitem=Facebook}.
	 */
	public static final String EVENT_KEY_INVATEITEM = "Inviteitem";
	public static final String EVENT_VALUE_INVATEITEM_FACEBOOK = "Facebook";
	public static final String EVENT_VALUE_INVATEITEM_INSTAGRAM = "Instagram";

	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_BACK = "collage_selectpage_back_click";
	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_FOLDER = "collage_selectpage_file_click";
	public static final String EVENT_ID_GALLERY_FRAGMENT_CLICK_COLLAGE = "collage_selectpage_start_click";

	public static final String EVENT_ID_COLLAGE_FRAGMENT_CLICK_SAVE = "collage_editpage_save_click";
	public static final String EVENT_ID_COLLAGE_FRAGMENT_CLICK_SHARE = "collage_editpage_share_click";
	public static final String EVENT_ID_COLLAGE_FRAGMENT_CLICK_BACK = "collage_editpage_back_click";
	public static final String EVENT_ID_MAINACT_CLICK_COLLAGE = "home_collage_click";

	public static final String EVENT_ID_COLLAGE_SHAREPAGE_SHAREITEM = "collage_sharepage_shareitem";
	public static final String EVENT_KEY_SHAREITEM = "Shareitem";
	public static final String EVENT_ID_COLLAGE_SHAREPAGE_BANNERITEM = "collage_sharepage_banneritem";
	/**
	 * Starts with a lowercase letter, unlike Inviteitem and Shareitem; the string is used exactly
	 * as written.
	 */
	public static final String EVENT_KEY_BANNERITEM = "banneritem";
	public static final String EVENT_VALUE_BANNERITEM_AD = "Ad";
	public static final String EVENT_VALUE_BANNERITEM_ACTIVITY = "Activity";
	public static final String EVENT_VALUE_BANNERITEM_SHOP = "Shop";
	public static final String EVENT_ID_COLLAGE_SHAREPAGE_RECOLLAGE_CLICK = "collage_sharepage_recollage_click";
	public static final String EVENT_ID_COLLAGE_SHAREPAGE_RATE = "collage_sharepage_rate";
	public static final String EVENT_ID_COLLAGE_SHAREPAGE_BACK_CLICK = "collage_sharepage_back_click";

	/** "拼图"主界面进入拼图界面 */
	public static void onEvent(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	/** 拼图点击,包括点击标题栏图标和切换编辑的不同界面 */
	public static void onEvent(Context context, String eventId,
			Map<String, String> values) {
		// The caller's map reaches StatApi as is: this method neither copies nor checks it, so an
		// empty or null map is passed straight on.
		StatApi.onEvent(context, eventId, values);
	}
}
