/*
 * Persists the challenge screen's settings in SharedPreferences. The three guidance flags live in
 * one file named SP_NAME_CHALLENGE_CONFIG and are shared by every account on the device. The
 * counters and the update-photo flag live in a file that getConfigName builds from the current
 * account's uid. Daily counters put CacheUtil's date string into their keys, so each new day reads
 * its default again. Purchased counts have no date in their keys and carry over from day to day.
 * Every write uses apply, so the new value can be read at once while the disk write happens later.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.PackageUtils;

public class ConfigManager {
    /**
     * Base file name. Guidance flags use it as is, and getConfigName appends the uid when an
     * account exists.
     */
    public static final String SP_NAME_CHALLENGE_CONFIG = "challenge_config_";
    public static final String SP_KEY_SHOW_GUIDANCE = "show_vote_guidance";
    public static final String SP_KEY_SHOW_SUPER_LIKE_GUIDANCE = "show_super_like_guidance";
    public static final String SP_KEY_SHOW_CANCEL_GUIDANCE = "show_cancel_guidance";
    /**
     * Prefixes ending in "_in_" are completed with today's date string, or with the version code
     * for the photo flag, so each period gets its own key.
     */
    public static final String SP_KEY_SUPER_LIKE_COUNT = "super_like_in_";
    public static final String SP_KEY_SHOW_UPDATE_PHOTO = "show_update_picture_in_";
    public static final String SP_KEY_LIKE_COUNT = "like_in_";
    public static final String SP_KEY_CANCEL_COUNT = "cancel_in_";
    public static final String SP_KEY_BUY_SUPER_LIKE_COUNT = "user_buy_super_like";
    public static final String SP_KEY_BUY_CANCEL_COUNT = "user_buy_cancel";

    /**
     * Defaults returned when today's key holds no value. A new day reads 1 for super likes, and
     * FREE_COUNT_FOR_LIKE (50) is the default for both the like and the cancel counts.
     */
    public static final int FREE_COUNT_FOR_SUPER_LIKE = 1;
    public static final int FREE_COUNT_FOR_LIKE = 50;

    /**
     * Returns true until saveShowGuidance writes false. The other guidance flags follow the same
     * pattern.
     */
    public static boolean needShowGuidance(Context context) {
        return context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).getBoolean(SP_KEY_SHOW_GUIDANCE, true);
    }

    public static void saveShowGuidance(Context context) {
        context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_SHOW_GUIDANCE, false).apply();
    }

    public static boolean needShowSuperLike(Context context) {
        return context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).getBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE, true);
    }

    public static void saveShowSuperLike(Context context) {
        context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_SHOW_SUPER_LIKE_GUIDANCE, false).apply();
    }

    public static boolean needShowCancel(Context context) {
        return context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).getBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE, true);
    }

    public static void saveShowCancel(Context context) {
        context.getSharedPreferences(SP_NAME_CHALLENGE_CONFIG, Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_SHOW_CANCEL_GUIDANCE, false).apply();
    }

    /**
     * Reads today's super-like count under a date-suffixed key. A count saved yesterday sits under
     * a different key, so the first read of a day returns FREE_COUNT_FOR_SUPER_LIKE.
     */
    public static int getSuperLikeTimes(Context context) {
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getInt(SP_KEY_SUPER_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), FREE_COUNT_FOR_SUPER_LIKE);
    }

    /**
     * The purchased count is keyed without a date, so it survives day changes, and it defaults to
     * 0 when nothing was saved.
     */
    public static int getBuySuperLikeTimes(Context context) {
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getInt(SP_KEY_BUY_SUPER_LIKE_COUNT, 0);
    }

    public static void saveBuySuperLikeTimes(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_BUY_SUPER_LIKE_COUNT, count);
        editor.apply();
    }

    /**
     * Writes under today's key only. Keys from earlier days stay in the file untouched.
     */
    public static void saveSuperLikeTimes(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_SUPER_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), count);
        editor.apply();
    }

    public static int getLikeTimes(Context context) {
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getInt(SP_KEY_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), FREE_COUNT_FOR_LIKE);
    }

    @NonNull
    private static String getConfigName() {
        // With no account signed in, every user shares the base file. Otherwise a uid of "42"
        // gives "challenge_config_42", which keeps each account's counters apart.
        return UserManager.getInstance().getMyAccount() != null ? SP_NAME_CHALLENGE_CONFIG + UserManager.getInstance().getMyAccount().uid : SP_NAME_CHALLENGE_CONFIG;
    }

    public static void saveLikeTimes(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_LIKE_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), count);
        editor.apply();
    }

    public static int getCancelTimes(Context context) {
        // The cancel count falls back to FREE_COUNT_FOR_LIKE, not FREE_COUNT_FOR_SUPER_LIKE.
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getInt(SP_KEY_CANCEL_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), FREE_COUNT_FOR_LIKE);
    }

    public static int getBuyCancelTimes(Context context) {
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getInt(SP_KEY_BUY_CANCEL_COUNT, 0);
    }

    public static void saveBuyCancelTimes(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_BUY_CANCEL_COUNT, count);
        editor.apply();
    }

    public static void saveCancelTimes(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_CANCEL_COUNT + CacheUtil.getCalendarStringyyyyMMdd(), count);
        editor.apply();
    }

    public static boolean hasShowUpdatePhotoDialog(Context context) {
        // The key includes the app version code, so this returns false again once the version code
        // changes, until saveShowUpdatePhotoDialog is called for the new version.
        return context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).getBoolean(SP_KEY_SHOW_UPDATE_PHOTO + PackageUtils.getVersionCode(context), false);
    }

    public static void saveShowUpdatePhotoDialog(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_KEY_SHOW_UPDATE_PHOTO + PackageUtils.getVersionCode(context), true);
        editor.apply();
    }
}
