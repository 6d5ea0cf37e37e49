/*
 * Sends ad-related analytics events through two overloaded onEvent methods, which pass StatApi
 * either the bare event id or a one-pair map. It also defines the ids, keys and values those calls
 * use. The ids follow each ad slot (home flash, gallery, gift box, share, collage gallery) through
 * its request, load-success and display or click steps. No state is kept between calls.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;

// 统计事件2.34 添加AD统计事件
public class OnEvent_2_34 {

	
	public static void onEvent(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String key,
			String val) {
		// A new map holding only the given pair is built each time; this class has no overload
		// that takes a caller's map, so sending several pairs means calling StatApi directly.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, val);
		StatApi.onEvent(context, eventId, map);
	}
	
	public static final String EVENT_KAY_AD_LAYER = "ad_layer";
	public static final String EVENT_KAY_NETWORK_STATE = "ad_network_state";
	public static final String EVENT_VALUE_ON = "on";
	public static final String EVENT_VALUE_OFF = "off";
	
	public static final String EVENT_ID_HOMEPAGE_PV = "ad_homepage_pv";
	
	public static final String EVENT_ID_HOME_FLASHAD_REQUEST = "ad_home_flash_request";
	public static final String EVENT_ID_HOME_FLASHAD_LOAD_SUCCEED = "ad_home_flash_load_succeed";
	public static final String EVENT_ID_HOME_FLASHAD_LOAD = "ad_home_flash_load";
	public static final String EVENT_ID_HOME_FLASHAD_SHOW = "ad_home_flash_show";
	// VIEW显示在屏幕ON事件
	public static final String EVENT_ID_HOME_FLASH_VIEW_SHOW = "ad_home_flash_view_show";
	
	
	/**
	 * These request ids end in "1", so they stay distinct strings from the
	 * "ad_gallery_request"-style ids in OnEvent_2_33.
	 */
	public static final String EVENT_ID_GALLERY_REQUEST = "ad_gallery_request1";
	public static final String EVENT_ID_GALLERY_LOAD_SUCCEED = "ad_gallery_load_succeed";
	public static final String EVENT_ID_GALLERY_PV = "ad_gallery_pv";
	
	public static final String EVENT_ID_GIFTBOX_REQUEST = "ad_giftbox_request1";
	public static final String EVENT_ID_GIFTBOX_LOAD_SUCCEED = "ad_giftbox_load_succeed";
	public static final String EVENT_ID_GIFTBOX_CLICK = "ad_giftbox_click";
	
	
	
	public static final String EVENT_ID_SHARE_REQUEST = "ad_share_request1";
	public static final String EVENT_ID_SHARE_LOAD_SUCCEED = "ad_share_load_succeed";
	public static final String EVENT_ID_SHARE_CLICK = "ad_share_click";
	
	
	public static final String EVENT_ID_COLLAGE_GALLERY_REQUEST = "ad_collage_gallery_request";
	public static final String EVENT_ID_COLLAGE_GALLERY_LOAD_SUCCEED = "ad_collage_gallery_load_succeed";
	public static final String EVENT_ID_COLLAGE_GALLERY_PV = "ad_collage_gallery_pv";
	public static final String EVENT_ID_COLLAGE_GALLERY_DOWNLOAD_SUCCEED = "ad_collage_gallery_download_succeed";
}
