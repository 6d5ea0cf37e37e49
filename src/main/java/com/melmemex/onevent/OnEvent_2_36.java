/*
 * Wraps StatApi for the events of this version: one method sends the event id alone, and the other
 * sends it with a single key/value pair in a newly built map. The constants supply user-type keys
 * with their "new" and "old" values, home-button event ids, FROM_ values for where an image came
 * from, and share-page keys.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;

// 2.36及以上事件
public class OnEvent_2_36 {
	// 无参数
	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}
	public static void onEventWithArgs(Context context, String eventId, String key, String value) {
		// Only one pair fits; for example, KEY_NEW_OLD_USER with VALUE_NEW_USER sends
		// {"new_old_user": "new"} alongside the event id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		StatApi.onEvent(context, eventId, map);
	}

	public static final String KEY_ACTION_USER = "key_action_user";
	public static final String KEY_NEW_OLD_USER = "new_old_user";
	public static final String KEY_CHALLENGE_USER = "key_challenge_user";
	public static final String KEY_CHANNEL_USER = "key_channel_user";
	public static final String VALUE_NEW_USER = "new";
	public static final String VALUE_OLD_USER = "old";

	public static final String HOME_CHALLENGE_BUTTON_SHOW = "home_challenge_button_show";
	public static final String HOME_CHALLENGE_BUTTON_CLICK = "home_challenge_button_click";
	public static final String HOME_CHANNEL_BUTTON_SHOW = "home_channel_button_show";

	public static final String FROM_CAMERA = "from_camera"; // 拍照
	public static final String FROM_GALLERY = "from_gallery"; // 从相册存图情况下
	public static final String FROM_GALLERYCOLLAGE = "from_gallerycollage"; // 从相册合成
	public static final String FROM_BROWSEIMAGE = "from_browse"; // 从浏览大图
	
	public static final String KEY_SHARE_PAGE_SHARE_CHANNEL = "share_channel"; // 分享界面的分享渠道
    public static final String KEY_SHARE_PAGE_CHANNENGE_CLICK = "share_challenge_click"; //在分享界面点击挑战赛按钮
    public static final String KEY_SHARE_PAGE_PHOTOBOOTH_CLICK = "share_photobooth_click"; //在分享界面点击photobooth按钮

}
