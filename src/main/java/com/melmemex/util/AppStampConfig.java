/*
 * Singleton that reads and writes boolean flags in the config_pref shared preferences file. It
 * holds the application context and opens the file lazily, so any accessor can be the first call.
 * Missing keys read as true in every getter here. The setter methods and setPreferenceBooleanValue
 * write the same way, using apply.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用模板软件配置类<br>
 * 
 */
public class AppStampConfig {

    /** 静态实例 **/
    private static AppStampConfig sInstance = null;
    /** Context **/
    public Context appContext = null;
    // 存储结构 “key-value”
    private SharedPreferences mPref = null;
    // 配置文件的名字
    private static final String SP_NAME = "config_pref";

    public static final String SP_KEY_STAMP_SHOP_NEW = "adstampshopedit_new";

    public static final String SP_KEY_STAMP_SHOP_HALLOWEE_NEW = "adstampshopedit_hallowee_new";

    public static final String SP_KEY_STAMP_SHOP_BOOM_NEW = "adstampshopedit_boom_new";

    public static final String SP_KEY_SCROLL_ANIMATION_VALUE = "scroll_animation_value_219";
    
    public static final String SP_KEY_SCROLL_ANIMATION_STAMPLIST_NEW = "scroll_animation_stamplist_new";
    
    public static final String SP_KEY_FACE_POINT_GUIDE = "face_point_guide";
    public static final String SP_KEY_PINCH_DRAG_HELP = "pinch_drag_help";
    public static final String SP_KEY_DEBLEMISH_HELP = "deblemish_help";
    
    // 屏幕宽度
    public int screenWidth = 0;

    /**
     * Not synchronized: if two threads make the first call at the same time, each can create an
     * instance, and the last assignment is the one kept.
     */
    public static AppStampConfig getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new AppStampConfig(context);
        }
        return sInstance;
    }

    /**
     * 模板商店的默认实例构造函数
     * 
     * @param context 程序的上下文
     */
    private AppStampConfig(Context context) {
        // The application context is stored instead of the caller's context, so the singleton does
        // not hold on to the caller's context object.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取贴纸商店是否是新的符号<br>
     * 通过获取sharedpreferences里面存储的标记来判定是否要显示新标记 默认为true
     * 
     * @param KEY 传入的标志符
     * @return 返回真假值
     */
    public boolean getStampShopNewFlag(String KEY) {
        if(mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // A key that was never written reads as true, so a flag counts as new until false is
        // stored under it.
        return mPref.getBoolean(KEY, true);
    }

    /**
     * 设置贴纸商店的标记<br>
     * 通过传入的标记来判断设置的标志位
     * 
     * @param KEY 标志
     * @param value 值
     */
    public void setStampShopNewFlag(String KEY, boolean value) {
        if(mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }
    
    /**
     * Writes exactly as setStampShopNewFlag does, into the same file, so either method can set any
     * key.
     */
    public void setPreferenceBooleanValue(String KEY, boolean value) {
        if (mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }
    
    /**
     * Reads the literal key "arrow" and defaults to true. No constant in this class names that
     * key, so only a write through one of the setters using "arrow" changes the result.
     */
    public boolean getBooleanOfFilterArrowValue() {
        if (mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // 是否为第一次进入滤镜
        return  mPref.getBoolean("arrow", true);
    }
    
}
