/*
 * Looks up the app's own PackageInfo on every call. If the lookup fails, the version code reads 0
 * and the version name "".
 */
package com.melmemex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The app's version as the manifest gives it. */
public class ManifestUtil {
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }
}
