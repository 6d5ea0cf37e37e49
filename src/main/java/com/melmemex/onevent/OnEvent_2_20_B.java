/*
 * Collects event ids for page resume events, gift-box clicks on several screens and share-page ad
 * events, plus a watermark key, and forwards them to StatApi. onEventWithoutArgs sends a bare id.
 * The map overload passes the caller's map through unchanged, and the key/value overload wraps one
 * pair in a fresh HashMap. Nothing is stored, so the methods can be called in any order.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_20_B {

	/** "gallery"相册选择页面停留时间 */
	public static final String EVENT_ID_GALLERY_ONRESUME = "gallery_onresume";// 前

	/** "home"首页礼品盒点击 */
	public static final String EVENT_ID_HOME_GIFTBOX_CLICK = "home_giftbox_click";// 后

	public static final String EVENT_ID_GALLERY_GFITBOX_CLICK = "gallery_giftbox_click";// 后

	public static final String EVENT_ID_GALLERYFRAGMENT_GIFTBOX_CLICK = "collage_gallery_giftbox_click";// 后
	public static final String EVENT_ID_COLLAGEFRAGMENT_GIFTBOX_CLICK = "collage_edit_giftbox_click";// 后
	public static final String EVENT_ID_ADVANEDIT_GIFTBOX_CLICK = "edit_giftbox_click";// 后
	public static final String EVENT_ID_PREEDIT_GIFTBOX_CLICK = "preedit_giftbox_click";// 后

	/**
	 * galleryFragment: "collage_onresume" collageFragment:
	 * "collage_edit_onresume"
	 */
	public static final String EVENT_ID_GALLERYFRAGMENT_RESUME = "collage_onresume";// 前
	public static final String EVENT_ID_COLLAGEFRAGMENT_RESUME = "collage_edit_onresume";// 前
	public static final String EVENT_ID_ADVANEDIT_RESUME = "edit_onresume";// 后
	public static final String EVENT_ID_PREEDIT_ONRESUME = "preedit_onresume";// 后

	/** 点击导航推广栏（“首页”导航(左)） */
	public static final String EVENT_ID_GALLERYFRAGMENT_ZERO_CLICK = "collage_gallery_firstlyad_click";// 后

	/* 广告点击 */
	public static final String EVENT_ID_SHARE_AD_CLICK = "share_ad_click";
	/* 应用内广告界面停留时长<-->分享界面：from: share_onresume to: XXX */
	public static final String EVENT_ID_SHARE_RESUME = "share_onresume";
	/* 美妆分享的时候的广告,Watermark: Dialog Pop */
	public static final String EVENT_ID_KEY_WATERMARK_NAME = "watermark_name";

	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}
	
	public static void onEventWithArgs(Context context, String eventId,
			Map<String, String> values) {

		// StatApi receives the caller's own map object; this method builds no new one.
		StatApi.onEvent(context, eventId, values);
	}

	public static void onEventWithArgs(Context context, String eventId,
			String key, String value) {
		// For example, key EVENT_ID_KEY_WATERMARK_NAME with value v builds {watermark_name=v},
		// which then goes out in one StatApi.onEvent call.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		StatApi.onEvent(context, eventId, values);
	}
}
