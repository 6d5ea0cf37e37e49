/*
 * Fetches a launch on/off flag from a remote skin-config endpoint at most once per recorded day
 * and stores it through CommonConfig. init runs the request only when the network is up and
 * isUpdateToday("launch_config") returns false. getConfig then does the HTTP call on a new thread
 * with a URL from buildRequestUrl. That URL comes from the static pattern that setUseBetaHost can
 * swap between the production and beta hosts.
 */
package com.cydelor.service.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.util.CommonConfig;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.HttpUtil;
import com.melmemex.util.ManifestUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchServer {

	private static final String TAG = "LaunchServer";
	private static final String HOST = "http://app.vendor.example/";
	private static final String BETA = "http://beta.vendor.example/";
	private static final String ACTION = "config/getSkinConfig?" +
											"language=%s&region=%s&version=%d&id=%d";
	/**
	 * Defaults to the production host with the action path; setUseBetaHost may switch the host.
	 * buildRequestUrl formats this pattern directly.
	 */
	private static String URLPATTEN = HOST + ACTION;

	/**
	 * URLPATTEN is static, so the switch affects every later buildRequestUrl call in the process,
	 * not URLs that are already built.
	 */
	public static void setUseBetaHost(boolean isUseBeta){
		URLPATTEN = isUseBeta? BETA + ACTION: HOST + ACTION;
	}

	public static void init(final Context context) {
		if (CommonUtil.isNetworkAvailable(context)) {
			// The "launch_config" mark is set only after a response with type 0 or 1, so an empty,
			// failed or unrecognised response leaves it unset and the next init tries again.
			boolean needUpdate = CommonConfig.getInstance(context).isUpdateToday("launch_config");
			if (!needUpdate) {
				getConfig(context);
			}
		}
	}

	private static void getConfig(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reqUrl = buildRequestUrl(context);
				String responce = HttpUtil.HTTPRequest(context, reqUrl, null, null);
				Log.v(TAG, "HTTPRequest:" + responce);

				try {
					if (!TextUtils.isEmpty(responce)) {
						JSONObject json = new JSONObject(responce);

						if (json.has("type")) {
							int status = json.getInt("type");
							// Type 1 stores true and type 0 stores false; any other number, or a
							// missing "type", stores nothing; a non-numeric "type" throws
							// JSONException, which is caught below.
							if (status == 1) {
								CommonConfig.getInstance(context).setLaunchStatus(true);
								CommonConfig.getInstance(context).setUpdateToday("launch_config");
							} else if (status == 0) {
								CommonConfig.getInstance(context).setLaunchStatus(false);
								CommonConfig.getInstance(context).setUpdateToday("launch_config");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "LaunchServer").start();
	}

	private static String buildRequestUrl(Context context) {
		// Locale.US keeps the %d digits ASCII whatever the device locale; e.g. language "en",
		// country "US" and version code 120 give "...language=en&region=US&version=120&id=994".
		String url = String.format(Locale.US, URLPATTEN, Locale.getDefault().getLanguage(),
				Locale.getDefault().getCountry(), ManifestUtil.getVersionCode(context), 994);

		String queryCountry = CommonConfig.getInstance(context).getCountryCode();
		// region_new is appended only when CommonConfig has a non-empty country code.
		if (!TextUtils.isEmpty(queryCountry)) {
			url += "&region_new=" + queryCountry;
		}

		Log.v(TAG, "HTTPRequestURL:" + url);

		return url;
	}
}
