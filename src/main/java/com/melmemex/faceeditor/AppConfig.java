/*
 * Process-wide singleton holding the editor's context, its boolean flags and a table of bitmaps
 * handed between screens. Callers must set appContext before any preference method, because each
 * one opens its preferences through it. Editor flags live in faceeditor_config and read true until
 * set false. Feature and ad-free state come from the app-wide config_pref file, where a feature
 * counts as new until useFeature stamps it with the installed version code.
 */
package com.melmemex.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * The editor module's settings: its application context, its "new" marks and hints, kept in its
 * own preferences. The features used and the ad-free state are the app's, read from the app's
 * shared "config_pref" preferences, as the other modules (e.g. the watermark's) read them.
 */
public class AppConfig {

    private static final String SP_NAME = "faceeditor_config";
    private static final String SP_NAME_APP = "config_pref";
    private static final String SP_KEY_VIP_ADS = "sp_key_vip_ads";
    private static final String SP_KEY_POINT_VIP_ADS = "sp_key_point_vip_ads";
    private static final String SP_KEY_SCROLL_ANIMATION = "scroll_animation_value_220_";
    private static final String SP_PREFIX_NEW_ICON = "new_icon_";
    private static final String SP_PREFIX_STAMP_SHOP_NEW = "stamp_shop_new_";

    /**
     * Created lazily by getInstance and never replaced, so appContext and the bitmap table are
     * shared by every caller in the process.
     */
    private static AppConfig sInstance = null;

    public Context appContext = null;

    /** Photos handed to the face point screen, by the key put into its intent. */
    public SparseArray<Bitmap> mSparseEditorBmp = new SparseArray<Bitmap>();

    /**
     * Private, so getInstance is the only way to reach the shared object.
     */
    private AppConfig() {
    }

    /**
     * synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes to the editor's own file; apply updates memory at once, so a read right after sees
     * the value.
     */
    public void setPreferenceBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** True until the editor's scroll hint has played once. */
    public boolean getStartScrollAnimationVaule() {
        return prefs().getBoolean(SP_KEY_SCROLL_ANIMATION, true);
    }

    /** Whether the "new" mark of the resource under key still shows; it does until it is cleared. */
    public boolean getNewIconCount(String key) {
        // The key is prefixed, so "sticker1" is stored as new_icon_sticker1 and cannot clash with
        // a stamp shop flag of the same name.
        return prefs().getBoolean(SP_PREFIX_NEW_ICON + key, true);
    }

    public void setNewIcon(String key, boolean show) {
        setPreferenceBooleanValue(SP_PREFIX_NEW_ICON + key, show);
    }

    public boolean getStampShopNewFlag(String key) {
        // A stamp key never seen reads true and shows as new until setStampShopNewFlag stores
        // false.
        return prefs().getBoolean(SP_PREFIX_STAMP_SHOP_NEW + key, true);
    }

    public void setStampShopNewFlag(String key, boolean value) {
        setPreferenceBooleanValue(SP_PREFIX_STAMP_SHOP_NEW + key, value);
    }

    private SharedPreferences appPrefs() {
        return appContext.getSharedPreferences(SP_NAME_APP, Context.MODE_PRIVATE);
    }

    private int getVersionCode() {
        try {
            // versionCode of the installed package, or -1 when the package manager cannot find it.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Marks a feature as used in this version. */
    public void useFeature(String key) {
        appPrefs().edit().putInt(key, getVersionCode()).apply();
    }

    /** True while a feature has not been used since the app was updated. */
    public boolean isFeatureNew(String key) {
        // An unset key reads 0, so with any installed code other than 0 an unused feature is new.
        // After an update the stored code is older and the feature is new again. For example,
        // stored 219 and installed 220 gives true, and useFeature then stores 220.
        return appPrefs().getInt(key, 0) != getVersionCode();
    }

    /** The app's ad-free state, bought or earned with points. */
    public boolean isVipAds() {
        // Either key set true is enough; a missing key counts as false.
        return appPrefs().getBoolean(SP_KEY_VIP_ADS, false) || appPrefs().getBoolean(SP_KEY_POINT_VIP_ADS, false);
    }
}
