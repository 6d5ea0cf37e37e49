/*
 * Stores one boolean per feature name in a private preferences file. A name never written reads as
 * unused, and setFeatureUnused writes false rather than removing the key.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which one-time features (hints, animations, prompts) the user has already seen.
 */
public class ChallengeConfig {

    private static final String PREFERENCE_NAME = "challenge_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFeatureUsed(Context context, String feature) {
        return getPreferences(context).getBoolean(feature, false);
    }

    public static void setFeatureUsed(Context context, String feature) {
        // apply writes to disk in the background, yet a read right after still sees the new value
        // from memory.
        getPreferences(context).edit().putBoolean(feature, true).apply();
    }

    public static void setFeatureUnused(Context context, String feature) {
        getPreferences(context).edit().putBoolean(feature, false).apply();
    }
}
