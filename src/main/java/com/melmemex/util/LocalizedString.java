/*
 * Parses the text once in the constructor and picks an entry on each call.
 */
package com.melmemex.util;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A text given as JSON by language ({"default": "...", "en": "...", "zh_CN": "..."}). getString()
 * answers the entry of the current locale ("lang_COUNTRY", then "lang"), else the default one; a
 * text that is not JSON is answered as it is.
 */
public class LocalizedString {
    private final String mText;
    private JSONObject mJson;

    public LocalizedString(String text) {
        mText = text;
        // Only text whose first non-blank character is "{" is parsed. Malformed JSON leaves mJson
        // null, so the raw text is answered.
        if (text != null && text.trim().startsWith("{")) {
            try {
                mJson = new JSONObject(text);
            } catch (Exception e) {
                mJson = null;
            }
        }
    }

    public String getString() {
        return getString(Locale.getDefault());
    }

    public String getString(Locale locale) {
        if (mJson == null) {
            // Non-JSON text is answered whole for every locale.
            return mText;
        }
        // For example, Locale zh_CN looks up "zh_CN". Locale.ENGLISH has no country, so "en_"
        // misses and "en" is tried next.
        String full = locale.getLanguage() + "_" + locale.getCountry();
        String value = mJson.optString(full, null);
        if (value == null) {
            value = mJson.optString(locale.getLanguage(), null);
        }
        return value != null ? value : getDefaultString();
    }

    public String getDefaultString() {
        if (mJson == null) {
            return mText;
        }
        String value = mJson.optString("default", null);
        if (value == null) {
            value = mJson.optString("en", null);
        }
        // Answers null when the JSON has neither "default" nor "en", so getString can answer null
        // too.
        return value;
    }
}
