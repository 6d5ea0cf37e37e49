/*
 * Static checks used before sharing: whether a network is connected and whether a package is
 * installed. Each answers false rather than throwing.
 */
package com.cydelor.share.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers of the share module.
 */
public class CommonUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the device counts as offline.
        return info != null && info.isConnected();
    }

    /** True when the package is installed on the device. */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names answer false without asking the PackageManager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Flags 0 asks for the least package data, since only whether the lookup succeeds
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
