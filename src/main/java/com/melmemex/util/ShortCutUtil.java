/*
 * Reads one flag from the app's private preferences file. A missing file or key reads as false,
 * and nothing here ever sets the flag.
 */
package com.melmemex.util;

import android.content.Context;

/** Whether the gallery short cut was added before (kept in the preferences). */
public class ShortCutUtil {
    public static final String SP_NAME = "sp_shortcut";
    public static final String SP_KEY_ADDED = "sp_key_shortcut_added";

    public static boolean isAddShortCutBefore(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_KEY_ADDED, false);
    }
}
