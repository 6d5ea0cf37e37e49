/*
 * Reads a stream fully as UTF-8, closes it and wraps the text in LocalizedString. A null stream or
 * a read failure gives null text, and then both getters answer null.
 */
package com.melmemex.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Locale;

/** A LocalizedString read from a JSON stream (a resource's config file). */
public class LocalizedStreamString {
    private final LocalizedString mString;

    public LocalizedStreamString(Context context, InputStream inputStream) {
        String text = null;
        if (inputStream != null) {
            try {
                text = new String(HttpUtil.readAll(inputStream), "UTF-8");
            } catch (Exception e) {
                text = null;
            } finally {
                // The stream is always closed here, so callers must not use it afterwards.
                HttpUtil.closeSilently(inputStream);
            }
        }
        mString = new LocalizedString(text);
    }

    public String getLocalString() {
        return mString.getString();
    }

    public String getENString() {
        // The English entry, falling back to "default" and then to "en".
        return mString.getString(Locale.ENGLISH);
    }
}
