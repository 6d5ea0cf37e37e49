/*
 * Lists event ids and map keys for home-edit share and save, the clean-teeth and light-eyes tools,
 * per-tool save keys, and the rating and feedback dialogs. Plain events go through onEvent as one
 * StatApi.onEvent call. Events with parameters go through onEventWithArgs, which hands the
 * caller's map to StatApi unchanged. The class keeps no state, so calls need no particular order.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.Map;

public class OnEvent_2_19 {

	//////////////////////////// 首页编辑 /////////////////////////////////////////////////////

	public static final String EVENT_ID_MAINACT_CLICK_EDITOR_SHARE = "edit_share_click";// 编辑界面的分享点击操作
	/**
	 * These strings equal the constants with the same names in OnEvent_2_18, so either class's
	 * constant produces the same event id.
	 */
	public static final String EVENT_ID_MAINACT_CLICK_EDITOR_SAVE = "edit_save_click";// 编辑界面的保存点击操作
	public static final String HOME_DISPLAY = "home_display";// 首次点击Home按钮展示和评分江对话框
	public static final String CHECK_UPDATE = "checkupdate_dialog";// 软件升级接口

	/** "去牙齿"内部按钮操作 */
	public static final String EVENT_ID_KEY_EDIT_CLEANTEETH_YES = "edit_cleanteeth_yes";
	public static final String EVENT_ID_KEY_EDIT_CLEANTEETH_NO = "edit_cleanteeth_no";

	/** "亮眼"内部按钮操作 */
	public static final String EVENT_ID_KEY_EDIT_LIGHTEYES_YES = "edit_lighteyes_yes";
	public static final String EVENT_ID_KEY_EDIT_LIGHTEYES_NO = "edit_lighteyes_no";


	///////////////////   编辑界面保存操作 ///////////////////////////////////

	/** 编辑界面保存操作    相框:yes   相框  :no （两个的保存键分别为相框 和 红色的主保存键） */
	public static final String EVENT_ID_KEY_SAVE_FRAME = "Frame";// 相框操作边框数：

	/**"美白"保存行为 */
	public static final String EVENT_ID_KEY_SAVE_WHITE = "Lighten";// 美白操作美白数

	/**"瘦脸"保存行为 */
	public static final String EVENT_ID_KEY_SAVE_TRIM = "Slim";// 瘦脸操作瘦脸数

	/**"大眼"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_BIGEYE = "BigEye";// 大眼行为

	/**"美妆"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_MAKEUP = "Makeup";// 美妆操作

	/**"贴纸"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_STICKER = "Stickers";// 编辑界面操作贴纸数：

	/**"滤镜"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_FILTER = "Filter";// 滤镜

	/**"磨皮"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_SMOOTH = "Smooth";// 磨皮

	/**"去眼圈"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_EYECIRCLE = "RemoveDarkCircles";// 眼圈

	/**"去牙齿"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_CLEANTEETH = "CleanTeeth";// 去牙齿

	/**"亮眼"保存行为*/
	public static final String EVENT_ID_KEY_SAVE_LIGHTEYES = "LightEyes";// 亮眼

	/**
	 * “美妆编辑保存”，“主页”点击评分框的进入链接时调用 参数 Rate ： 星级, step ：对话框升降级次数
	 */
	public static final String EVENT_ID_KEY_DIALOG_RATE = "evaluate_dialog_rate_click";// 评分升降级对话框点击供分链接时的星选条的星级
	/**
	 * Key for the star level in the rate dialog event's map; the level is stored as a string,
	 * since the map holds only strings.
	 */
	public static final String EVENT_ID_KEY_RATE_STAR_NAME = "star_name";// 星级键
	public static final String EVENT_ID_KEY_DIALOG_FEEDBACK_SUBMIT = "evaluate_dialog_submit_click";// 反馈框填写提交时的反馈键
	/**
	 * Five separate feedback keys numbered 1 to 5, so several of them can sit together in one map
	 * for the submit event.
	 */
	public static final String EVENT_ID_KEY_FEEDBACK_NAME_1 = "feedback_name1"; // 值
	public static final String EVENT_ID_KEY_FEEDBACK_NAME_2 = "feedback_name2";
	public static final String EVENT_ID_KEY_FEEDBACK_NAME_3 = "feedback_name3";
	public static final String EVENT_ID_KEY_FEEDBACK_NAME_4 = "feedback_name4";
	public static final String EVENT_ID_KEY_FEEDBACK_NAME_5 = "feedback_name5";

	/**
	 * 1. 每个版本首次进入主页显示升降级对话框(真实有效的对话框，不包括版本更新框)时统计该事件 2.
	 * "美妆编辑保存"，“主页”点击评分框的进入链接时调用
	 */
	public static void onEvent(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	/**
	 * 开通过与美妆类似的主功能的5个功能，进行保存操作时的底部的内容有效点击次数（底部栏的推荐内容，下面有具体的定义）
	 */
	public static void onEventWithArgs(Context context, String eventId,
			Map<String, String> values) {
		// Values are neither copied nor checked here, so a null or empty map is passed on as
		// given.
		StatApi.onEvent(context, eventId, values);
	}

}
