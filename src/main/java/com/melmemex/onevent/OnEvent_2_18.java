/*
 * Defines the event ids and map keys and values for the home-edit flow. This covers entering edit,
 * the photo select page, the pre-edit and main edit tools with their yes/no ids, the save summary
 * keys and two collage counters. Plain events go through onEventWithoutArgs, onEventId or
 * onEventMainAct, and all three make the same one-argument StatApi.onEvent call. For one
 * parameter, callers use onEventWithArgs, which wraps a single key/value pair in a fresh map; for
 * several parameters, they build the map themselves and call onEvent. No state is kept between
 * calls.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_18 {

	//////////////////////////////// 主页编辑 /////////////////////////////////////

	////////////////////////// Start /////////////////////////////////////////////////
	/** "主页"点击编辑(进入编辑时)===>包括点击相机选取相片，相册文件夹选取照片，已有草稿选取照片三个行为 */
	public static final String EVENT_ID_ENTER_EDIT_KEY = "Enter";// 键
	public static final String EVENT_ID_ENTER_EDIT_VALUE_CAMERA = "camera";// 值 相机选取相片
	public static final String EVENT_ID_ENTER_EDIT_VALUE_GALLERY = "gallery";// 值 相册文件夹选取照片
	public static final String EVENT_ID_ENTER_EDIT_VALUE_EDIT = "edit";// 值 编辑选取照片

	/**"点击相机选取相片"==>Enter : camera*/
	public static void onEventWithoutArgs(Context context, String eventId) {
		// Makes the same one-argument forward as onEventId and onEventMainAct in this class.
		StatApi.onEvent(context, eventId);
	}

	/**"点击相机选取相片"==> Enter : camera
	   				    "点击相册文件夹选取照片"==> Enter : gallery
	   				    "点击已有草稿选取照片"==> Enter : edit
	 */
	public static void onEventWithArgs(Context context, String eventId,
			String key, String value) {
		// A new map is created on every call, so one event's pair never carries over into another.
		// Example: key EVENT_ID_ENTER_EDIT_KEY with value EVENT_ID_ENTER_EDIT_VALUE_CAMERA yields
		// the one-entry map {Enter=camera}. HashMap accepts a null key or value, so neither is
		// rejected here.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		StatApi.onEvent(context, eventId, values);
	}

	////////////////////////// End /////////////////////////////////////////////////

	////////////////////////// Start /////////////////////////////////////////////////
	/**
	 * 1.相册文件夹中，点击某个文件夹进入照片选取界面 2.照片选取界面中，点击具体的一张照片（选中） 3.照片选取界面中，点击返回按钮（取消）
	 * 4.相册文选择夹界面中，点击返回按钮（取消）
	 */
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_FOLDER_CLICK = "edit_selectpage_file_click";
	/**
	 * onEventId is the method placed beside these select-page ids, and it sends them with no map.
	 */
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_PIC_CLICK = "edit_selectpage_picture_click";
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_DEL_CLICK = "edit_selectpage_delete_click";
	public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_BACK_CLICK = "edit_selectpage_back_click";

	/** 相册文件夹中，点击某个文件夹进入照片选取界面 */
	public static void onEventId(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	////////////////////////// End /////////////////////////////////////////////////

	////////////////////////// Start /////////////////////////////////////////////////

	public static final String EVENT_ID_PREEDIT_CLICK_BEAUTY = "preedit_click_beautify";// 点击美颜
	public static final String EVENT_ID_PREEDIT_CLICK_FILTER = "preedit_click_filter";// 点击滤镜

	/**
	 * Most tools below come as a _use id plus an _yes and an _no id; Frame, Sticker and the click
	 * ids have no yes/no pair.
	 */
	public static final String EVENT_ID_MAINACT_CLICK_FRAME_USE = "edit_Frame_use";// 编辑界面操作边框数：
	public static final String EVENT_ID_MAINACT_CLICK_WHITE_USE = "edit_Lighten_use";// 编辑界面操作美白数
	public static final String EVENT_ID_MAINACT_CLICK_WHITE_USE_OK = "edit_Lighten_yes";
	public static final String EVENT_ID_MAINACT_CLICK_WHITE_USE_NO = "edit_Lighten_no";
	public static final String EVENT_ID_MAINACT_CLICK_SMOOTH_USE = "edit_Smooth_use";// 编辑界面操作磨皮数：
	public static final String EVENT_ID_MAINACT_CLICK_SMOOTH_USE_OK = "edit_Smooth_yes";
	public static final String EVENT_ID_MAINACT_CLICK_SMOOTH_USE_NO = "edit_Smooth_no";
	public static final String EVENT_ID_MAINACT_CLICK_TRIM_USE = "edit_Slim_use";// 编辑界面操作瘦脸数
	public static final String EVENT_ID_MAINACT_CLICK_TRIM_USE_OK = "edit_Slim_yes";
	public static final String EVENT_ID_MAINACT_CLICK_TRIM_USE_NO = "edit_Slim_no";
	public static final String EVENT_ID_MAINACT_CLICK_BIGEYE_USE = "edit_BigEye_use";// 编辑界面操作大眼数：
	public static final String EVENT_ID_MAINACT_CLICK_BIGEYE_USE_OK = "edit_BigEye_yes";// 编辑界面操作大眼数：
	public static final String EVENT_ID_MAINACT_CLICK_BIGEYE_USE_NO = "edit_BigEye_no";// 编辑界面操作大眼数：
	public static final String EVENT_ID_MAINACT_CLICK_EYECIRCLE_USE = "edit_RemoveDarkCircles_use";// 编辑界面操作去黑眼圈数：
	public static final String EVENT_ID_MAINACT_CLICK_EYECIRCLE_USE_OK = "edit_RemoveDarkCircles_yes";// 编辑界面操作去黑眼圈数：
	public static final String EVENT_ID_MAINACT_CLICK_EYECIRCLE_USE_NO = "edit_RemoveDarkCircles_no";// 编辑界面操作去黑眼圈数：
	public static final String EVENT_ID_MAINACT_CLICK_STICKER_USE = "edit_sticker_use";// 编辑界面操作贴纸数：
	public static final String EVENT_ID_MAINACT_CLICK_COMPARE = "edit_compare_click";// 编辑界面对比&取消点击次数：
	public static final String EVENT_ID_MAINACT_CLICK_ONE_KEY_BEAUTIFY = "edit_Makeup_click";// 编辑界面点击一键美妆
	public static final String EVENT_ID_MAINACT_CLICK_LOCATE_VIEW = "edit_locate_view_click";// 编辑主界面点击放大镜操作
	public static final String EVENT_ID_MAINACT_CLICK_LOCATE_VIEW_ASKDIALOG = "edit_locate_askdialog_click";// 编辑主界面点击放大镜操作
	public static final String EVENT_ID_MAINACT_CLICK_EDITOR_SHARE = "edit_share_click";// 编辑界面的分享点击操作
	public static final String EVENT_ID_MAINACT_CLICK_EDITOR_SAVE = "edit_save_click";// 编辑界面的保存点击操作
	public static final String EVENT_ID_MAINACT_CLICK_BACK = "edit_back_click";// 编辑界面的返回点击操作

	public static void onEventMainAct(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	////////////////////////// End /////////////////////////////////////////////////

	////////////////////////// Start /////////////////////////////////////////////////
	public static final String EVENT_ID_FACEPOINT_SURE = "Sure";

	/**
	 * The caller-built map goes to StatApi unchanged. Use this overload when one event needs
	 * several keys, e.g. several EVENT_ID_KEY_SAVE_* entries in a single map.
	 */
	public static void onEvent(Context context, String eventId,
			Map<String, String> values) {
		StatApi.onEvent(context, eventId, values);
	}

	////////////////////////// End /////////////////////////////////////////////////

	////////////////////////// Start /////////////////////////////////////////////////
	public static final String EVENT_ID_ASKDIALOG_ENTER = "Enter"; // 键
	public static final String EVENT_ID_KEY_ONEKEY_BEAUTIFY_LEVEL = "BeautyStrength"; // 值
	/**
	 * These flags are the strings "1" and "0" because the map holds only strings. For example, key
	 * EVENT_ID_KEY_ONEKEY_BEAUTIFY_LEVEL with value EVENT_ID_OPERATION_OK gives
	 * {BeautyStrength=1}.
	 */
	public static final String EVENT_ID_OPERATION_OK = "1";
	public static final String EVENT_ID_OPERATION_NO = "0";

	////////////////////////// End /////////////////////////////////////////////////

	//////////////////////////// 主页编辑 /////////////////////////////////////

	public static final String EVENT_ID_KEY_FRAME = "Frame";// 编辑界面操作边框数：
	public static final String EVENT_ID_KEY_WHITE_OK = "Lighten_yes";
	public static final String EVENT_ID_KEY_WHITE_NO = "Lighten_no";
	public static final String EVENT_ID_KEY_SMOOTH_OK = "Smooth_yes";
	public static final String EVENT_ID_KEY_SMOOTH_NO = "Smooth_no";
	public static final String EVENT_ID_KEY_TRIM_OK = "Lighten_yes";
	public static final String EVENT_ID_KEY_TRIM_NO = "Lighten_no";
	public static final String EVENT_ID_KEY_BIGEYE_OK = "BigEye_yes";
	public static final String EVENT_ID_KEY_BIGEYE_NO = "BigEye_no";
	public static final String EVENT_ID_KEY_EYECIRCLE_OK = "RemoveDarkCircles_yes";// 编辑界面操作去黑眼圈数：
	public static final String EVENT_ID_KEY_EYECIRCLE_NO = "RemoveDarkCircles_no";// 编辑界面操作去黑眼圈数：
	public static final String EVENT_ID_KEY_STICKER = "Stickers";// 编辑界面操作贴纸数：

	/**
	 * Save keys name each tool once, with no yes/no suffix. Frame and Stickers have the same
	 * values as EVENT_ID_KEY_FRAME and EVENT_ID_KEY_STICKER above.
	 */
	public static final String EVENT_ID_KEY_SAVE_FRAME = "Frame";// 相框操作边框数：
	public static final String EVENT_ID_KEY_SAVE_WHITE = "Lighten";// 美白操作美白数
	public static final String EVENT_ID_KEY_SAVE_TRIM = "Slim";// 瘦脸操作瘦脸数
	public static final String EVENT_ID_KEY_SAVE_BIGEYE = "BigEye";// 大眼行为
	public static final String EVENT_ID_KEY_SAVE_MAKEUP = "Makeup";// 美妆操作
	public static final String EVENT_ID_KEY_SAVE_STICKER = "Stickers";// 编辑界面操作贴纸数：
	public static final String EVENT_ID_KEY_SAVE_FILTER = "Filter";// 滤镜
	public static final String EVENT_ID_KEY_SAVE_SMOOTH = "Smooth";// 磨皮
	public static final String EVENT_ID_KEY_SAVE_EYECIRCLE = "RemoveDarkCircles";// 眼圈

	//////////////////////////// 拼接 ///////////////////////////////////////////
	public static final String EVENT_ID_COLLAGEEX_TEMPLATE = "collage_editpage_Template_use";// 拼图界面操作模板数
	/**
	 * Any of this class's one-argument methods sends these collage counters with the same StatApi
	 * call.
	 */
	public static final String EVENT_ID_COLLAGEEX_BORDER = "collage_editpage_Border_use";// 拼图界面操作边框数

}
