/*
 * Gathers identifiers for reporting and checks the host app's setup. validate is the only instance
 * method, and it keeps its outcome in errorMessage for getErrorMessage. The rest are static reads
 * from the package manager, system settings, build constants, telephony and the SDK's own
 * preferences, most of which turn a missing value into "" or 0.
 */
package com.elderix.sdk.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elderix.sdk.config.EnvironmentConfig;

import java.util.UUID;

/**
 * The app's, the device's and the SDK's identity as the SDK reports it, and the check that the app
 * is set up for the SDK (network permission, the SDK's activities in the manifest).
 */
public class DeviceInfo3 {
    /**
     * Preferences file that holds the per-install id.
     */
    private static final String PREFS = "elderix_sdk";
    private static final String KEY_CRYSTAL_ID = "crystal_id";
    /**
     * Activity classes the app must declare for validate to pass.
     */
    private static final String[] REQUIRED_ACTIVITIES = {
            "com.torrobex.sdk.InterstitialAdActivity",
            "com.torrobex.sdk.WebViewActivity"};

    /**
     * Null after a passing validate, otherwise the first problem found.
     */
    private String errorMessage = null;

    /**
     * True when the app holds the network permission and declares the SDK's activities; otherwise
     * getErrorMessage() says what is missing.
     */
    public boolean validate(Context context) {
        // Cleared first so a passing run does not leave an earlier failure behind.
        errorMessage = null;
        // The permission is checked before the activities, so an app missing both reports only the
        // permission.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            errorMessage = "The app must hold android.permission.INTERNET";
            return false;
        }
        for (String activity : REQUIRED_ACTIVITIES) {
            try {
                // getActivityInfo throws NameNotFoundException when the manifest lacks the
                // activity, and the loop stops at the first missing one.
                context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            } catch (PackageManager.NameNotFoundException e) {
                errorMessage = "The app's manifest must declare " + activity;
                return false;
            }
        }
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The app's package name. */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The device's Android id. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes "" so callers can append the id without a check.
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Shared by both version getters; returns null when the package manager does not know this
     * package.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The SDK's id for this install: made once and kept in the SDK's preferences. */
    public static synchronized String getCrystalId(Context context) {
        // Synchronized so two threads asking at once can't each create and store a different id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CRYSTAL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next call reads the same id.
            prefs.edit().putString(KEY_CRYSTAL_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The mobile network's country and network code (MCC and MNC), "" when there is none. */
    public static String getMobileCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // Empty when there is no telephony service or no operator.
        return operator == null ? "" : operator;
    }

    /** The SDK's version, e.g. "3.41.0.0". */
    public static String getSdkVersion() {
        int[] parts = EnvironmentConfig.sdkVersionParts;
        return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
    }

    /** The VPAID page script ships with the SDK, so it has the SDK's version. */
    public static String getVpaidScriptVersion() {
        return getSdkVersion();
    }
}
