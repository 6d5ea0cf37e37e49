/*
 * Stand-in for Firebase Remote Config (not the real SDK): there is no console to fetch from, so a
 * fetch succeeds with the values the config was given (setDefaults), and activateFetched makes
 * them the active ones. getString answers the active value, else the given one, else "".
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new HashMap<String, String>();
    private final Map<String, String> mFetched = new HashMap<String, String>();
    private final Map<String, String> mActive = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings mSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            mDefaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored: every fetch copies the defaults afresh, where the
        // real one serves a cached fetch younger than that age.
        mFetched.clear();
        mFetched.putAll(mDefaults);
        return Task.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (mFetched.isEmpty()) {
            return false;
        }
        mActive.clear();
        mActive.putAll(mFetched);
        mFetched.clear();
        return true;
    }

    public synchronized String getString(String key) {
        if (mActive.containsKey(key)) {
            return mActive.get(key);
        }
        String value = mDefaults.get(key);
        return value == null ? "" : value;
    }
}
