/*
 * Keeps a url-to-local-path table in a private preferences file, one string entry per url.
 * FileDownloadThread reads the whole table through getAll and writes new paths back with
 * putString, while pages look up one url at a time with getString.
 */
package com.melmemex.event.webfiles;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the url of an event page's web file (script or picture) to the local copy that was
 * downloaded for it, so that the event pages load it from the device.
 */
public class FileDirSharedPreferences {

    /**
     * getAll treats every key in this file as a url.
     */
    private static final String SP_NAME = "event_web_files";

    private final SharedPreferences mPreferences;

    public FileDirSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The local file of the url, or "" when it has none. */
    public String getString(String url) {
        return mPreferences.getString(url, "");
    }

    public void putString(String url, String path) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after already sees the new path.
        mPreferences.edit().putString(url, path).apply();
    }

    /** Every url with its local file. */
    public Map<String, String> getAll() {
        Map<String, String> all = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            // String.valueOf turns any non-string value into text, so the copy never fails on a
            // value of another type.
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return all;
    }
}
