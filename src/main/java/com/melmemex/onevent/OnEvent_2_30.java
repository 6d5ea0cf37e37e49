/*
 * Lists event ids and keys for the challenge pages and a collage banner ad, and forwards them to
 * StatApi. Plain events and single-pair events go out at once through onEventWithoutArgs or
 * onEventWithArgs. Timed events instead wrap a page's visible period with onEventBegin and
 * onEventEnd, using one of the _TIME ids.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 美妆比赛改版
 *
 */
public class OnEvent_2_30 {

	// "美妆”活动“界面停留时长(后)
	public static final String EVENT_ID_CHALLENGEACTIVITY_HOME_TIME = "challengeActivity_home_time";// 进入页面时事件开始->关闭页面或者切换tab时事件为，用于后台统计事件停留时长(判断成立的前提是app在前台) if resume
	public static final String EVENT_ID_CHALLENGEACTIVITY_JOIN_TIME = "challengeActivity_join_time";// 进入页面时事件开始->关闭页面时事件结束，用于后台统计事件停留时长 if pause 
	public static final String EVENT_ID_CHALLENGEACTIVITY_DETAIL_TIME = "challengeActivity_detail_time";// 进入页面时事件开始->关闭页面时事件结束，用于后台统计事件停留时长
	public static final String EVENT_ID_CHALLENGEACTIVITY_VOTE_TIME = "challengeActivity_vote_time";// 进入页面时事件开始->关闭页面时事件结束，用于后台统计事件停留时长
	
	//-- 查看作品
	public static final String EVENT_ID_CHALLENGEACTIVITY_SHARE_CLICK = "challengeActivity_share_click";// 点击分享图标事件(all)
	public static final String EVENT_ID_CHALLENGEACTIVITY_SHARE_DETAIL = "challengeActivity_share_detail";//详情
	public static final String EVENT_KEY_SHARE_NAME = "share_name";   // 键
	public static final String EVENT_KEY_ACTIVITY_NAME = "activity_name";
	
	// 点击美妆参赛图片的删除图标事件(delete)
	public static final String BEAUTYCONTEST_DELETE_CLICK = "challengeActivity_delete_click";
	// 拼图横幅广告点击
	public static final String EVENT_ID_COLLAGE_BANNERAD_CLICK = "collage_bannerAD_click";

	public static void onEventWithoutArgs(Context context, String eventId) {
		StatApi.onEvent(context, eventId);
	}
	
	/**
	 * "美妆比赛"事件
	 */
	public static void onEventWithArgs(Context context, String eventId, String key , String value) {
		// A fresh map is built on each call; for example, key EVENT_KEY_SHARE_NAME with value v
		// gives {share_name=v}.
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put(key, value);
		StatApi.onEvent(context, eventId, temp);
	}

	/**
	 * 计算一个Activity的耗时
	 * 在onResume调用
	 * @param eventID
	 */
	public static void onEventBegin(String eventID){
		// onEventBegin and onEventEnd both send the same fixed one-entry map {key=value}, so only
		// the event id differs between them. Unlike onEventEnd, this method passes no Context.
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("key", "value");
		StatApi.onEventBegin(eventID, temp);
	}

	/**
	 * 在onPause中调用
	 * @param context
	 * @param eventId
	 */
	public static void onEventEnd(Context context, String eventId) {
		// Builds the same fixed map as onEventBegin and also passes the Context that
		// StatApi.onEventEnd takes.
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("key", "value");
		StatApi.onEventEnd(context, eventId, temp);
	}

}
