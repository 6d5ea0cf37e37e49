/*
 * Holds event ids for the share page, the save-and-share button, a settings toggle and the image
 * browse page. Any of them can be sent through onEventWithoutArgs as one StatApi.onEvent call with
 * no parameters.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

public class OnEvent_2_21 {

	// 点击跳转到系统相机
	public static final String EVENT_ID_SELFIE_CLICK = "sharePage_simple_click";
	// 美颜页面-->点击保存与分享
	public static final String EVENT_ID_SAVE_SHARE_CLICK = "preedit_saveShare_click";
	// 点击分享页面-->点击返回继续编辑
	public static final String EVENT_ID_CONTINUE_EDIT_CLICK = "sharePage_continue_edit_click";
	// 点击分享页面-->点击去拼图
	public static final String EVENT_ID_CONTINUE_COLLAGE_CLICK = "sharePage_continue_collage_click";
	// 设置-->美妆社区关闭按钮(打开--->realtimeBeauty_yes, 关闭--->realtimeBeauty_no)
	public static final String EVENT_ID_SETTING_REALTIME_BEAUTY_CLICK = "settingPage_realtime_beauty_click";
	// 点击分享页面-->点击美化按钮
	public static final String EVENT_ID_EDIT_CLICK = "sharePage_edit_click";

	/* 浏览图片界面 */
	public static final String BROWSE_IMG_RESUME_KEY = "browseImage_onresume";
	/* 分享点击 */
	public static final String BROWSE_SHARE_CLICK_KEY = "browseImage_share_click";
	/* 编辑点击 */
	public static final String BROWSE_EDITOR_CLICK_KEY = "browseImage_edit_click";
	/* 删除点击 */
	public static final String BROWSE_DELETE_CLICK_KEY = "browseImage_delete_click";

	/**
	 * This class has no map overload, so every id sent through it goes out bare.
	 */
	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}
}
