/*
 * Keeps one boolean per feature name in the sp_feature_new preference file. An unknown feature
 * reads false, setFeatureAsNew makes it true and useFeature sets it back to false.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** "New" marks on features: set when new content arrives, cleared when the feature is used. */
public class NewUtil {
    private static final String SP_NAME = "sp_feature_new";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFeatureNew(Context context, String feature) {
        return sp(context).getBoolean(feature, false);
    }

    public static void setFeatureAsNew(Context context, String feature) {
        // apply writes to disk asynchronously, but a following isFeatureNew in the same process
        // already reads true.
        sp(context).edit().putBoolean(feature, true).apply();
    }

    public static void useFeature(Context context, String feature) {
        sp(context).edit().putBoolean(feature, false).apply();
    }
}
