/*
 * Holds event ids for the home makeup button, the makeup download page, gift-box offline ads and
 * the launch ad page. It forwards them to StatApi either bare or with one key/value pair in a
 * fresh map.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;

public class OnEvent_2_32 {
	
	/**
	 * This key sits with the two value constants below. For example, onEventWithArgs(ctx,
	 * HOME_MAKEUP_CLICK, HOME_MAKEUP_CLICK_KEY, HOME_MAKEUP_CLICK_ENTER) sends home_simple_click
	 * with {is_enter_simple=enter}.
	 */
	public static final String HOME_MAKEUP_CLICK_KEY = "is_enter_simple";// 进入美妆
	public static final String HOME_MAKEUP_CLICK_DOWNLOAD = "download";// 点击下载美妆
	public static final String HOME_MAKEUP_CLICK_ENTER = "enter";// 点击进入美妆
	public static final String HOME_MAKEUP_CLICK = "home_simple_click";// 点击美妆按钮
	public static final String HOME_MAKEUP_BUTTON_SHOW = "home_simple_button_show";// 美妆按钮触发次数
	
	/*美妆下载页分享后点继续拼图*/
	public static final String SHARE_MAKEUP_CONTINUE_CLICK = "share_simple_continue_click";
	/*美妆下载页点返回*/
	public static final String MAKEUPDOWNLOAD_BACK_CLICK = "simpleDownload_back_click";
	/*美妆下载页点下载美妆*/
	public static final String MAKEUPDOWNLOAD_DOWNLOAD_CLICK = "simpleDownload_download_click";
	
	/*离线ad点击*/
	public static final String EVENT_ID_GFITBOX_IRONSOURCE_AD_CLICK = "giftbox_ironsource_ad_click";
	/*离线ad曝光*/
	public static final String EVENT_ID_GFITBOX_IRONSOURCE_AD_SHOW = "giftbox_ironsource_ad_show";

	/* 启动界面 */
	/*首次广告消息打印点击次数*/
	public static final String EVENT_ID_HOME_AD_FLASHPAGE_LOADAD_SHOW = "home_ad_flashPage_loadAD_show";
	/*首次广告页面进入和退出日志统计*/
	public static final String EVENT_ID_HOME_AD_FLASHPAGE_OPEN = "home_ad_flashPage_onresume";

	public static void onEventWithoutArgs(Context context, String eventId) {

		StatApi.onEvent(context, eventId);
	}

	public static void onEventWithArgs(Context context, String eventId,
			String key, String values) {
		// The values parameter is a single string despite its name, so the map holds exactly one
		// entry.
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put(key, values);
		StatApi.onEvent(context, eventId, valuesMap);
	}
}
