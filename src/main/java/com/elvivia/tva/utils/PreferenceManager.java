/*
 * Stores app settings and cached ad responses in one private SharedPreferences file. One editor is
 * created in the constructor and reused by every setter. Each setter calls commit right away,
 * which writes to disk synchronously. Most keys are fixed constants, but placement responses and
 * cache timestamps use keys built from a caller-supplied identifier.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static final String PREF_NAME = "elvivia_vid_ai";
    private static final String PARENT_RESPONSE = "parent_response";
    private static final String CHILD_RESPONSE = "child_response";
    private static final String TIP = "tip";
    private static final String GAID = "gaId";
    private static final String RESUMED_ACTIVITY = "resumedActivity";
    private static final String VIDEO_CACHING = "videoCaching";
    private static final String VIDEO_CURRENT_POSITION = "currentPosition";

    Context context;
    int openMode = Context.MODE_PRIVATE;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PreferenceManager(Context context) {

        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app. The same file name must be used
        // everywhere so that the values are shared.
        preferences = this.context.getSharedPreferences(PREF_NAME, openMode);
        editor = preferences.edit();

    }

    public void setVideoCaching(boolean isCachingEnabled) {

        editor.putBoolean(VIDEO_CACHING, isCachingEnabled);
        editor.commit();

    }

    public boolean isVideoCachingEnabled() {

        // Caching counts as enabled until it has been explicitly set to false.
        return preferences.getBoolean(VIDEO_CACHING, true);

    }

    public void setParentPlacementResponse(String parentIdentifier, String response) {

        // The parent identifier itself is the key, with no suffix, so it shares one key space with
        // fixed keys such as "tip". A missing entry reads back as an empty string.
        editor.putString(parentIdentifier, response);
        editor.commit();

    }

    public String getParentPlacementResponse(String parentIdentifier) {

        return preferences.getString(parentIdentifier, "");

    }

    public void setChildPlacementResponse(String childIdentifier, String response) {

        // The suffix separates child entries from parent ones: identifier "abc" is stored under
        // "abc_child_res".
        editor.putString(childIdentifier + "_child_res", response);
        editor.commit();

    }

    public String getChildPlacementResponse(String childIdentifier) {

        return preferences.getString(childIdentifier + "_child_res", "");

    }

    public void setDisplayedTip(boolean displayedTip) {

        editor.putBoolean(TIP, displayedTip);
        editor.commit();

    }

    public boolean getDisplayedTip() {

        // The tip flag defaults to true when it has never been written.
        return preferences.getBoolean(TIP, true);

    }

    public void setResumedActivity(boolean resumedActivity) {

        editor.putBoolean(RESUMED_ACTIVITY, resumedActivity);
        editor.commit();

    }

    public boolean getResumedActivity() {

        return preferences.getBoolean(RESUMED_ACTIVITY, false);

    }

    public void setCacheTime(String parentIdentifier, long time) {

        // For identifier "abc" the key is "abc_timestamp". If nothing has been stored, the getter
        // returns 0.
        editor.putLong(parentIdentifier + "_timestamp", time);
        editor.commit();

    }

    public long getCacheTime(String parentIdentifier) {

        return preferences.getLong(parentIdentifier + "_timestamp", 0);

    }


    public void setGaId(String gaId) {

        editor.putString(GAID, gaId);
        editor.commit();

    }


    public String getGaId() {

        // Unlike the response getters, this returns null, not an empty string, when no id has been
        // stored.
        return preferences.getString(GAID, null);

    }


    public void setVideoCurrentPosition(int pos) {
        ElviviaLog.d("myLog", "stored position " + pos);
        editor.putInt(VIDEO_CURRENT_POSITION, pos);
        editor.commit();

    }

    public int getVideoCurrentPosition() {

        // Only one position is kept for the whole app, and each call overwrites the last. The
        // default is 0.
        return preferences.getInt(VIDEO_CURRENT_POSITION, 0);

    }

}
