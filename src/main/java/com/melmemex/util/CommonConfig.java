/*
 * Keeps app-wide flags and small values in Android SharedPreferences behind a lazily created
 * singleton. Most instance methods open the "camera_config_pref" file on first use, cache it in
 * mPref, then read or write one key, committing writes with apply. Two static helpers work without
 * the singleton: one edits a semicolon-separated list of filter names in a separate preferences
 * file, the other keeps a day-of-month stamp in the default preferences. Date checks only pair up
 * when isUpdateToday and setUpdateToday are called with the same key.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class CommonConfig {
    /**
     * Holds the instance built from the first context passed to getInstance; later calls reuse it
     * and ignore their own context argument.
     */
    private static CommonConfig commonConfig;
    public final static String FilterUnLock="isFilterUnlocked";
    public final static String NewFilterNameList="newFilterNameList";
    private static final String SP_NAME = "camera_config_pref";
    private static final String SP_KEY_RES_MOVE_FLAG = "move_res_key";
    private static final String KEY_IS_BLUR = "isBlur";
    private static final String KEY_IS_VIGNETTE = "isVignette";
    public final static String SP_KEY_SHARE_TO_EVENT = "share_to_event";
    public final static String SP_KEY_LAUNCH_STATUS = "launch_status";
    public final static String SP_KEY_LAUNCH_CONFIG = "launch_config";
    public final static String SP_KEY_LOCAL_PERMISSION = "load_permission";
    public final static String SP_KEY_CHECKUPDATE_MAINPAGE_CHANNEL_NUM_TAG = "spkeymainapge_channel_num_tag";
    public final static String SP_KEY_CHECKUPDATE_MAINPAGE_STICKER_NEW_TAG= "stampCategoryListDataKey";
    public final static String SP_KEY_CHECKUPDATE_COLLAGE= "spkey_checkupdate_collage";
    public final static String SP_KEY_COLLAGE_DATE_OLDINTERFACE= "spkey_collage_date_oldinterface";
    public final static String SP_KEY_EYEBRIGHT_ITEM_NEW_VALUE = "eyebright_item_new_value_219";
    public final static String SP_KEY_THINOFWING_ITEM_NEW_VALUE = "thinofwing_item_new_value_220_";
    public final static String SP_KEY_FLECKERREMOVE_ITEM_NEW_VALUE = "fleckerremove_item_new_value_220_";
    public final static String SP_KEY_TEETHWHITE_ITEM_NEW_VALUE = "teethwhite_item_new_value_219";
    public final static String SP_KEY_COUNTRY_CODE = "country_code_220";
    public final static String SP_KEY_COUNTRY_SET = "country_set";
    public int mScreenW;
    private Context context;

    private CommonConfig(Context context){
        this.context = context;
    }

    /**
     * Stays null until the first accessor runs; every instance method below opens the file itself
     * when needed, so callers need no setup call first.
     */
    private SharedPreferences mPref = null;

    public static CommonConfig getInstance(Context context){
         if(commonConfig==null){
             commonConfig=new CommonConfig(context);
         }
        return commonConfig;
    }

    /**
     * Returns false when the key has never been written.
     */
    public boolean getIsBlur() {

        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(KEY_IS_BLUR,false);
    }

    public void setIsBlur(boolean isBlur) {
        setPreferenceBooleanValue(KEY_IS_BLUR, isBlur);
    }

    public boolean getIsVignette() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(KEY_IS_VIGNETTE,false);
    }

    public void setIsVignette(boolean isBlur) {
        setPreferenceBooleanValue(KEY_IS_VIGNETTE, isBlur);
    }

    /**
     * Used by the blur and vignette setters; apply updates the in-memory values at once and writes
     * to disk in the background, so an immediate read sees the new value.
     */
    public void setPreferenceBooleanValue(String key, boolean value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Drops every exact match of filterName from the stored list, and for "Moon" first removes
     * "Moonlight" through a recursive call. Example: "Moon;Sun;Moonlight;" becomes "Moon;Sun;" in
     * the inner call, and the outer call then reads that (apply has already updated memory) and
     * writes "Sun;".
     */
    public static void clearNewFilter(Context context, String filterName){
        if(filterName.equals("Moon"))
            clearNewFilter(context, "Moonlight");
        SharedPreferences sp = context.getSharedPreferences(FilterUnLock, Context.MODE_PRIVATE);
        String newFilterNameList = sp.getString(NewFilterNameList, "");
        // split discards trailing empty strings, so the trailing ";" adds no element; an empty
        // stored list still yields one empty element, which is kept and written back as ";".
        String[] newFilterName = newFilterNameList.split(";");
        String otherFilters = "";
        // Every kept name is re-appended with a trailing ";", so the stored format stays the same
        // after each removal.
        for(int i = 0; i< newFilterName.length; i++){
            if(!newFilterName[i].equals(filterName))
                otherFilters += newFilterName[i] + ";";
        }
        sp.edit().putString(NewFilterNameList, otherFilters).apply();
    }

    public boolean getFleckerRemoveItemBtnVaule(){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Defaults to true, so the item reads as new until false is stored under this key.
        return mPref.getBoolean(SP_KEY_FLECKERREMOVE_ITEM_NEW_VALUE,true);
    }

    public boolean getThinOfWingItemBtnVaule(){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(SP_KEY_THINOFWING_ITEM_NEW_VALUE,true);
    }

    public String getCountryCode() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getString(SP_KEY_COUNTRY_CODE,"");
    }

    public void saveCountryCode(String countryCode){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putString(SP_KEY_COUNTRY_CODE, countryCode).apply();
    }

    public HashSet<String> getCountryCodeSet() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Returns a new empty set when the key is absent.
        return (HashSet<String>) mPref.getStringSet(SP_KEY_COUNTRY_SET,new HashSet<>());
    }

    public void saveCountryCodeSet(HashSet<String> countryCodeSet){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putStringSet(SP_KEY_COUNTRY_SET, countryCodeSet).apply();
    }

    /**
     * Reads the flag that setMoveRes sets; it is false until that call.
     */
    public boolean isMovedResFinshed() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(SP_KEY_RES_MOVE_FLAG, false);
    }

    /**
     * Only ever stores true, so once set the flag stays set through this class.
     */
    public void setMoveRes() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putBoolean(SP_KEY_RES_MOVE_FLAG, true).apply();
    }

    public void setShareToEvent(boolean isShow) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putBoolean(SP_KEY_SHARE_TO_EVENT, isShow).apply();
    }

    public boolean getShareToEvent() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return  mPref.getBoolean(SP_KEY_SHARE_TO_EVENT,false);
    }

    public Boolean getLaunchStatus(){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(SP_KEY_LAUNCH_STATUS,false);
    }
    /**
     * Defaults to true when setLoadPermissionTag has never stored a value.
     */
    public boolean loadTotalPermission(){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getBoolean(SP_KEY_LOCAL_PERMISSION,true);
    }

    public void setLoadPermissionTag(boolean bln){
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putBoolean(SP_KEY_LOCAL_PERMISSION, bln).apply();
    }

    public void setLaunchStatus(boolean isLaunched) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mPref.edit().putBoolean(SP_KEY_LAUNCH_STATUS, isLaunched).apply();
    }

    /**
     * Compares the string stored under key with today's local date in yyyy-MM-dd form; a missing
     * or empty value counts as not updated today.
     */
    public boolean isUpdateToday(String key) {
        boolean isUpdatedToday = false;
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        String compare = simpleDateFormat.format(new Date());
        String currentTime = mPref.getString(key, null);
        if (!TextUtils.isEmpty(currentTime)&& currentTime.equals(compare)) {
            isUpdatedToday = true;
        }
        return isUpdatedToday;
    }

    /**
     * Writes today's date in the same pattern isUpdateToday compares against, so that check
     * returns true for the rest of the local day.
     */
    public void setUpdateToday(String key) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        String currentTime = simpleDateFormat.format(new Date());
        mPref.edit().putString(key, currentTime).apply();
    }

    /**
     * Uses the default preferences, not SP_NAME, and compares only the day of the month, so the
     * same day number in a later month also counts as already refreshed. It both checks and
     * records: the first call on a new day returns true, and later calls that day return false.
     */
    public static boolean checkUpdateConfig(Context context,String configKey) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date date = new Date(System.currentTimeMillis());
        // Parses the two-digit day, so "05" becomes 5; the stored default of 0 never matches a day
        // from 1 to 31, so a first call always returns true.
        int refreshResDay = Integer.valueOf(sdf.format(date));
        boolean isUpdateRes = false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int lastTagDay = sp.getInt(configKey, 0);

        if (refreshResDay != lastTagDay) {
            editor.putInt(configKey, refreshResDay);
            editor.apply();
            isUpdateRes = true;
        }
        return isUpdateRes;
    }
}
