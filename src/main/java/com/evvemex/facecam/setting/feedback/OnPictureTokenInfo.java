/*
 * Stores two file paths, the picture last taken and its unfiltered source, in a private
 * preferences file through one process-wide instance, so that a later feedback report can read
 * them back.
 */
package com.evvemex.facecam.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the paths of the last picture taken: the saved picture and its unfiltered source,
 * kept in the preferences for a feedback report to attach.
 */
public class OnPictureTokenInfo {

    private static final String PREF = "feedback_picture_token";
    private static final String KEY_PICTURE = "picture_token_path";
    private static final String KEY_SOURCE = "source_picture_token_path";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static OnPictureTokenInfo sInstance;
    private final SharedPreferences mPrefs;

    private OnPictureTokenInfo(Context context) {
        // Uses the application context, so the static instance does not keep a caller's activity
        // alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot each build an instance.
     */
    public static synchronized OnPictureTokenInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnPictureTokenInfo(context);
        }
        return sInstance;
    }

    public void setPictureTokenPath(String path) {
        // apply writes in the background, and a null path clears the key.
        mPrefs.edit().putString(KEY_PICTURE, path).apply();
    }

    public void setSourcePictureTokenPath(String path) {
        mPrefs.edit().putString(KEY_SOURCE, path).apply();
    }
}
