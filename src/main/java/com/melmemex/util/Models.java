/*
 * A null Build.MODEL gives ""; only spaces and dashes are changed.
 */
package com.melmemex.util;

import android.os.Build;

/** The device model, with spaces and dashes as underscores (e.g. "SGH_T999"). */
public class Models {
    public static String getModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        return model.replace(' ', '_').replace('-', '_');
    }
}
