/*
 * Reads a JSON object from a stream on first use and serves a localized string from it, the zh_CN
 * value when the tag built by getLocalLanguage is ZH_CN and the default value otherwise, plus an
 * optional string array. Loading is lazy and happens once; the stream is closed afterwards, and a
 * read or parse failure leaves the values null and the list empty.
 */
package com.melmemex.filter;

import android.content.Context;

import com.melmemex.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {
	private Context mContext = null;
	private InputStream mInputStream = null;
	private boolean mIsLoaded = false;
	private String m_default = null;
	private String m_zh_CN = null;
	private ArrayList<String> m_ThumbDate = new ArrayList<String>();

	public LocalizedString(Context context, InputStream inputStream) {
		mContext = context;
		mInputStream = inputStream;
	}

	/**
	 * The flag is set even after a failure, so the stream, already closed in finally, is never
	 * read again.
	 */
	private void load() {
		if (!mIsLoaded) {
			InputStreamReader reader = null;
			JSONObject script = null;

			try {
				reader = new InputStreamReader(mInputStream);
				StringBuilder sb = new StringBuilder();
				char[] tmp = new char[512];
				int len;
				while ((len = reader.read(tmp)) > 0) {
					sb.append(tmp, 0, len);
				}

				script = new JSONObject(sb.toString());

				m_default = getStringFromJSON(script, "default", null);
				// A missing zh_CN key falls back to the default value; a missing default key gives
				// null.
				m_zh_CN = getStringFromJSON(script, "zh_CN", m_default);
				getStringArrayFromJSON(script, "m_ThumbDate");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CommonUtil.closeSilently(reader);
				CommonUtil.closeSilently(mInputStream);
			}

			mIsLoaded = true;
		}
	}
	
	private String getStringFromJSON(JSONObject script, String name, String d) {
		String value;
		try {
			value = script.getString(name);
		}catch (JSONException e) {
			value = d;
		}

		return value;
	}

	private void getStringArrayFromJSON(JSONObject script, String name) {
		JSONArray value;
		String tmp;
		try {
			// A missing or malformed array key is ignored and leaves the list as it was.
			value = script.getJSONArray(name);
			int length = value.length();
			for (int i = 0; i < length; i++) {
				tmp = value.getString(i);
				m_ThumbDate.add(tmp);
			}
		} catch (JSONException e) {

		}
	}

	public String getString() {
		return getString(Locale.getDefault());
	}

	public String getString(Locale locale) {
		load();
		return "ZH_CN".equals(getLocalLanguage(locale)) ? m_zh_CN : m_default;
	}

	/**
	 * Joins the given locale's language with the default locale's country, both uppercased:
	 * Chinese language with a default country of CN yields ZH_CN.
	 */
	public String getLocalLanguage(Locale locale) {
		return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_"
				+ Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
	}

	public ArrayList<String> getThumbDate() {
		load();
		return m_ThumbDate;
	}
}
