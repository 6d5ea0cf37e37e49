/*
 * Defines event ids and map keys and values for the challenge activity pages, its banner, shortcut
 * and third-party entry, and a push setting, and forwards events to StatApi. Its four static
 * methods cover two cases. onEvent(Context, String) and onEventWithoutArgs both make the bare
 * call. The map overload of onEvent and onEventWithArgs both pass the caller's map through
 * unchanged. Nothing is kept between calls.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.Map;

public class OnEvent_2_22 {

	public static final String EVENT_BCT_HOMEPAGEACT_RESUME = "challengeActivity_homepage_onresume";// 美妆”活动“界面停留时长
	public static final String EVENT_BCT_HOMEPAGEACT_VOTE_BTN = "challengeActivity_homepage_vote_click";// 美妆”活动“界面点击“投票”
	public static final String EVENT_BCT_HOMEPAGEACT_SICKNETWORKDLG_INFO = "challengeActivity_2gNetwork_show";// 点击“跳转拼图”时， 若手机2G网络提示dlg出现延迟(即:
																												// show: delay)
	public static final String EVENT_BCT_HOMEPAGEACT_SUBMIT_BTN = "challengeActivity_homepage_join_click";// "美妆”活动“界面提交美妆照片时的”提交",该消息暂定放在finally函数中

	public static final String EVENT_BCT_VOTEACT_REVOTEDLG_INFO = "challengeActivity_continueVote_operate";// 点击“加油”
	public static final String EVENT_BCT_VOTEACT_VOTE_INFO = "challengeActivity_votepage_operate";// 点击”投票“
	/**
	 * For the resume pair, key and value are the same string, so an entry reads
	 * {onresume=onresume}; the ad pair gives {ad=ad_click}.
	 */
	public static final String EVENT_KEY_ONRESUME = "onresume";
	public static final String EVENT_VALUE_ONRESUME = "onresume";// 值
	public static final String EVENT_KEY_AD = "ad";
	public static final String EVENT_VALUE_AD_CLICK = "ad_click";

	/* Fragment点击进入福利活动界面 */
	public static final String EVENT_ID_CHALLENGEACTIVITY_BANNER_CLICK = "challengeActivity_banner_click";
	/* Fragment点击进入福利活动界面曝光--当用户页面置为UserVisible时有效 */
	public static final String EVENT_ID_CHALLENGEACTIVITY_BANNER_SHOW = "challengeActivity_banner_show";

	/* 快捷方式进入美图界面 */
	public static final String EVENT_ID_GALLERY_SHORTCUT_ENTER = "gallery_shortcut_enter";

	/* 第三方编辑 */
	public static final String EVENT_ID_THIRD_PARTY_EDIT = "third_party_edit";
	/* 第三方分享 */
	public static final String EVENT_ID_THIRD_PARTY_SHARE = "third_party_share";
	/* 第三方拍摄 */
	public static final String EVENT_ID_THIRD_PARTY_CAPTURE = "third_party_capture";

	/*美妆推送点击次数*/
	public static final String EVENT_ID_SETTING_PUSH_CLICK = "setting_push_click";
	/**
	 * "美妆"主界面进入比赛界面
	 */
	public static void onEvent(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	/**
	 * "美妆比赛"事件
	 */
	public static void onEvent(Context context, String eventId,
			Map<String, String> values) {
		StatApi.onEvent(context, eventId, values);
	}

	/**
	 * Identical to onEvent(Context, String) above; either name produces the same StatApi call.
	 */
	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}

	/**
	 * Identical to the map overload of onEvent; the map is handed on without being copied.
	 */
	public static void onEventWithArgs(Context context, String eventId,
			Map<String, String> values) {
		StatApi.onEvent(context, eventId, values);
	}
}
