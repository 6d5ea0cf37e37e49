/*
 * Shared base for actions that run one step and report a JSON result to a ResultListener, together
 * with the callback name taken from the request. The constructor copies fields out of the request.
 * Subclasses then pick the HTTP or VAST callback factory. Those callbacks, like AdRequestAction,
 * build result objects with the add*Result helpers and hand them to dispatch.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.http.HttpClient.JsonCallback;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.provider.ScriptProvider.CachedValue;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.vast.VastParser.VastCallback;
import com.torrobex.sdk.CustomEventError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseAction {
	/**
	 * Receives the request's callback name, the built result object and an optional cached value,
	 * any of which may be null.
	 */
	public interface ResultListener {
		void deliver(String callback, JSONObject request, CachedValue value);
	}

	String url;
	String callback;
	String dataString;
	JSONObject data;
	JSONObject ext;
	JSONObject inspector;
	HttpClient client = null;
	ResultListener listener = null;
	int providerId = 0;
	/**
	 * Stays false when params is null or reading them throws. The HTTP and VAST subclasses then
	 * skip execution entirely.
	 */
	boolean init = false; // 構造時參數是否解析成功
	JsonCallback httpCallback = null;
	VastCallback vastCallback = null;

	private EventDispatcher session = null;
	
	public BaseAction(ActionParams params) {
		if (params == null) {
			Logger.warn("[Error] Action params is null");
		} else {
			try {
				this.providerId = params.getProviderId();
				this.session = params.getSession();
	
				if (params.getRequest() != null) {
					JSONObject req = params.getRequest();
					
					// The url is never null here, while callback and dataString stay null when
					// their keys are missing.
					this.url = req.optString("url");
					this.callback = req.optString("callback", null);
					this.dataString = req.optString("dataString", null);
					this.data = req.optJSONObject("data");
					this.ext = req.optJSONObject("ext");
					this.inspector = req.optJSONObject("inspector");
				}
	
				// Reached even when the request is null, so init can be true while url and the
				// other request fields are unset.
				this.init = true;
			} catch (Throwable e) {
				ErrorReporter.reportError(this.session, e);
			}
		}
	}
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	JsonCallback createHttpCallback() {
		return new JsonCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (SdkConfig.developBuild) {
					try {
						Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (POST) : \n%s", providerId, jsonObject.toString()));
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				JSONObject request = new JSONObject();
				// With no callback name the listener is still called, but with an empty object
				// that has no result or data.
				if (callback != null) {
					try {
						request.put("data", jsonObject);
						
						addOkResult(request);
					} catch (Throwable e) {
						ErrorReporter.reportError(session, e);
					}
				}
				
				dispatch(request, null);
			}

			@Override
			public void onError(int errCode) {
				if (SdkConfig.developBuild) {
					Logger.warn("Provider [%d] end getting ad list : Error(%d)", providerId, errCode);
				}
				JSONObject request = new JSONObject();
				if (callback != null) {
					try {
						addFailResult(request, errCode);
					} catch (Throwable e) {
						ErrorReporter.reportError(session, e);
					}
				}
				
				dispatch(request, null);
			}
		};
	}
	
	VastCallback createVastCallback() {
		return new VastCallback() {
			
			@Override
			public void onSuccess(JSONObject vastObj, String xmlSource) {
				if (SdkConfig.developBuild) {
					try {
						Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (VAST) : \n%s", providerId, vastObj.toString()));
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				JSONObject request = new JSONObject();
				if (callback != null) {
					try {
						request.put("data", vastObj);
						// The raw XML travels next to the parsed object under rawVAST.
						request.put("rawVAST", xmlSource);
						
						addOkResult(request);
					} catch (Throwable e) {
						ErrorReporter.reportError(session, e);
					}
				}
				
				dispatch(request, null);
			}
			
			@Override
			public void onError(int errCode) {
				if (SdkConfig.developBuild) {
					Logger.warn("Provider [%d] end http (VAST) : Error (%d)\n", providerId, errCode);
				}
				JSONObject request = new JSONObject();
				if (callback != null) {
					try {
						addFailResult(request, errCode);
					} catch (Throwable e) {
						ErrorReporter.reportError(session, e);
					}
				}
				dispatch(request, null);
			}
		};
	}
	
	/**
	 * Adds {"result":{"value":"OK"}}, plus ext when the request carried one. Keys already set by
	 * the caller, such as data, are kept.
	 */
	void addOkResult(JSONObject request) {
		if (request != null) {
			try {
				request.put("result", wrapValue("OK"));
				if (this.ext != null) {
					request.put("ext", this.ext);
				}
			} catch (Throwable e) {
				ErrorReporter.reportError(session, e);
			}
		}
	}
	
	/**
	 * For example, errCode 404 adds {"result":{"value":"FAIL"},"error":{"value":"404"}}.
	 */
	void addFailResult(JSONObject request, int errCode) {
		if (request != null) {
			try {
				request.put("result", wrapValue("FAIL"));
				request.put("error", wrapValue(String.valueOf(errCode)));
				if (this.ext != null) {
					request.put("ext", this.ext);
				}
			} catch (Throwable e) {
				ErrorReporter.reportError(session, e);
			}
		}
	}
	
	/**
	 * Builds the fail result first, then puts a detailed error object inside "result" next to
	 * "value". The code therefore appears both in the top-level error and in result.error.code.
	 */
	void addErrorResult(JSONObject request, CustomEventError error) {
		if (request != null) {
			try {
				addFailResult(request, error.getErrorCode());
				JSONObject errPkg = new JSONObject();
				errPkg.put("code", error.getErrorCode());
				errPkg.put("detail_code", error.getDetailCode());
				String description = error.getDescription();
				// The description is cut to its first 50 characters and then URL-encoded as UTF-8,
				// so spaces become '+'. A null or empty description becomes an empty string.
				errPkg.put("description", !StringUtils2.isEmpty(description) ? URLEncoder.encode(description.length() > 50 ? description.substring(0, 50) : description, "UTF-8") : "");
				request.getJSONObject("result").put("error", errPkg);

			} catch (Throwable e) {
				ErrorReporter.reportError(session, e);
			}
		}
	}
	
	private JSONObject wrapValue(String value) {
		JSONObject valueJson = new JSONObject();
		try {
			valueJson.put("value", value);
		} catch (Throwable e) {
			ErrorReporter.reportError(session, e);
		}
		return valueJson;
	}
	
	/**
	 * Drops the result silently when no listener has been set.
	 */
	void dispatch(JSONObject request, CachedValue cachedValue) {
		if (listener != null) {
			listener.deliver(callback, request, cachedValue);
		}
	}

	/**
	 * Starts the action. Any result reaches the listener through dispatch, or directly in
	 * NopAction.
	 */
	abstract public void execute();
}
