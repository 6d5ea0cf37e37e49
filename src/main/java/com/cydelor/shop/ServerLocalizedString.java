/*
 * Keeps the raw text, and also its parsed form when it looks like a JSON object. getString picks
 * the best locale entry from that object, or falls back to the raw text.
 */
package com.cydelor.shop;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A text the shop server sends in several languages: a JSON object keyed by locale
 * ("zh_CN", "en", ... and "default"), or plain text that stands for every language.
 */
public class ServerLocalizedString {

    private final String mText;
    private JSONObject mValues;

    public ServerLocalizedString(String text) {
        mText = text;
        if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
            try {
                mValues = new JSONObject(text);
            } catch (JSONException e) {
                mValues = null;
            }
        }
    }

    public String getString() {
        return getString(Locale.getDefault());
    }

    /**
     * Picks language_COUNTRY, then language, then "default", then "en"; plain text comes back as it
     * is.
     */
    public String getString(Locale locale) {
        if (mValues == null) {
            return mText;
        }
        // For zh_CN and {"zh":"A","en":"B"}, "zh_CN" is absent and "zh" gives "A". A locale
        // without a country tries "zh_" first.
        String[] keys = {locale.getLanguage() + "_" + locale.getCountry(), locale.getLanguage(), "default", "en"};
        for (String key : keys) {
            String value = mValues.optString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // When no entry matches, the whole raw JSON text comes back.
        return mText;
    }
}
