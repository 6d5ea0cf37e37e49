/*
 * Mutable holder that an action's constructor reads once. BaseAction takes the provider id,
 * session and request fields from it, and the HTTP and VAST actions also take the client.
 * AdRequestAction additionally reads context, options, extra, placement, timeout, action type and
 * the init flag. Nothing is validated here, so any field may still be null when an action reads
 * it.
 */
package com.elderix.sdk.action;

import android.content.Context;

import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.playback.EventDispatcher;

import org.json.JSONObject;

/**
 * 包含一个Action所需要的各个组件和数据
 */
public class ActionParams {
	private HttpClient client;
	/**
	 * Carries the url, callback, dataString, data, ext and inspector keys that BaseAction copies
	 * out; any of these keys may be missing.
	 */
	private JSONObject request;
	private int providerId;
	private EventDispatcher session;
	private String actionType;
	private JSONObject options;
	private JSONObject extra;
	private String placement;
	/**
	 * Defaults to 60 * 1000 = 60000 ms. AdRequestAction waits this long before reporting error
	 * 201.
	 */
	private long timeout = 60 * 1000;
	/**
	 * Passed to the ad adapter as its render-inline setting. It is separate from BaseAction's own
	 * init flag.
	 */
	private boolean init = false;
	private Context context;
	
	public HttpClient getClient() {
		return this.client;
	}
	
	public void setClient(HttpClient client) {
		this.client = client;
	}
	
	public JSONObject getRequest() {
		return this.request;
	}
	
	public void setRequest(JSONObject request) {
		this.request = request;
	}
	
	public int getProviderId() {
		return this.providerId;
	}
	
	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}
	
	public EventDispatcher getSession() {
		return this.session;
	}
	
	public void setSession(EventDispatcher session) {
		this.session = session;
	}

	/**
	 * 设置Action的類型
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	/**
	 * 获取设置的Action类型
	 */
	public String getActionType() {
		return this.actionType;
	}
	
	/**
	 * 用于設置創建provider時需要用到的options.
	 */
	public void setOptions(JSONObject options) {
		this.options = options;
	}
	public JSONObject getOptions() {
		return this.options;
	}
	
	public void setExtra(JSONObject extra) {
		this.extra = extra;
	}
	public JSONObject getExtra() {
		return this.extra;
	}
	
	/**
	 * 設置需要加載廣告的placement id.
	 */
	public void setPlacement(String placementId) {
		this.placement = placementId;
	}
	/**
	 * @return 需要加載廣告的placement id.
	 */
	public String getPlacement() {
		return this.placement;
	}
	
	/**
	 * 設置加載廣告的超時時間, 以毫秒計.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	/**
	 * @return 獲取設置的timeout, 以毫秒計.
	 */
	public long getTimeout() {
		return this.timeout;
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

  public boolean isInit() {
    return init;
  }

  public void setInit(boolean init) {
    this.init = init;
  }
}
