/*
 * Reads a JSON file, taken from the app assets or from a file path when isLocal is set, that holds
 * a "default" string and an optional "zh_CN" one, and returns the string that matches the device
 * locale. Loading is deferred until the first getString call and happens once.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {
	private Context			mContext		= null;
	private String			mPath			= null;
	private boolean			mIsLoaded		= false;
	/**
	 * When true, mPath is a filesystem path; otherwise it names an asset. The two-argument
	 * constructor leaves it false.
	 */
	private boolean			mIsLocal		= false;

	private String			m_default		= null;
	private String			m_zh_CN			= null;

	public LocalizedString(Context context, String path) {
		mContext = context;
		mPath = path;
	}

	public LocalizedString(Context context, String path, boolean isLocal) {
		mContext = context;
		mPath = path;
		mIsLocal = isLocal;
	}

	/**
	 * mIsLoaded is set even after a failure, so a missing or malformed file is not retried and
	 * both strings stay null.
	 */
	private void load() {
		if (!mIsLoaded) {
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			try {
				if (mIsLocal) {
					inputStream = new FileInputStream(mPath);
				} else {
					inputStream = mContext.getAssets().open(mPath);
				}
				inputStreamReader = new InputStreamReader(inputStream);
				char buf[] = new char[512];
				int readRet = 0;
				StringBuilder content = new StringBuilder();
				// Reads in 512-char chunks until read returns -1 at end of stream, decoding with
				// the platform default charset.
				while ((readRet = inputStreamReader.read(buf)) > 0) {
					content.append(buf, 0, readRet);
				}

				JSONObject json = new JSONObject(content.toString());
				m_default = getStringFromJSON(json, "default", null);
				// zh_CN falls back to the default value, so a file with only a "default" key
				// returns that text for every locale.
				m_zh_CN = getStringFromJSON(json, "zh_CN", m_default);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Util.closeSilently(inputStreamReader);
				Util.closeSilently(inputStream);
			}
			mIsLoaded = true;
		}
	}

	private String getStringFromJSON(JSONObject json, String key,
			String defValue) {
		String ret = defValue;
		try {
			ret = json.getString(key);
		} catch (JSONException e) {
			// missing key: fall back to the default value
		}
		return ret;
	}

	public String getString() {
		return getString(mContext.getResources().getConfiguration().locale);
	}

	private String getString(Locale locale) {
		load();
		// Only an exact Locale.CHINA match gets the zh_CN text; zh_TW, or plain zh, gets the
		// default string.
		if (locale.equals(Locale.CHINA)) {
			return m_zh_CN;
		} else {
			return m_default;
		}
	}
}
