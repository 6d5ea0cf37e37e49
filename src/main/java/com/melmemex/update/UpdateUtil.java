/*
 * Keeps one-time flags and once-per-day flags in a shared preferences file named by the UPDATE
 * string. The file is opened on first use and cached in a static field that both methods share, so
 * either method can be called first.
 */
package com.melmemex.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtil {

    private static SharedPreferences mSharedPreferences = null;
    public static String UPDATE = "2.16";//升级参数
    public static String FILTERLIST = "filterlist";
    public static String UPDATEFILTER = "updatefilter";
    public static String VERSIONBEFORE_2_13 = "update_from_version_before_2.13";
	public static String WEBVIEW_CACHE = "webview_cache";
	
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static boolean isFirstUpdate(Context ctx, String key) {
        boolean ret = false;
        if (mSharedPreferences == null) {
        	//判断是否只是将升级后首次进入
            mSharedPreferences = ctx.getSharedPreferences(UPDATE, Context.MODE_PRIVATE);
        }
        String flag = mSharedPreferences.getString(key, "");
        // The stored value is the key itself. The check is therefore true only the first time a
        // given key is seen, and false afterwards until the preferences are cleared.
        if (!flag.equals(key)) {
            ret = true;
            mSharedPreferences.edit().putString(key, key).apply();
        }
        return ret;
    }

	//设置webview今天是否加载
	public static boolean webViewCacheUpdate(Context ctx,String key){
		boolean ret = false;
		if (mSharedPreferences == null) {
			mSharedPreferences = ctx.getSharedPreferences(UPDATE, Context.MODE_PRIVATE);
		}
		String timeStr = mDateFormat.format(new Date());
		String flag = mSharedPreferences.getString(key, "");
		// Today's date is compared as a yyyy-MM-dd string and written back, so for each key this
		// returns true at most once per calendar day in the default time zone.
		if (!flag.equals(timeStr)) {
			ret = true;
			mSharedPreferences.edit().putString(key, timeStr).apply();
		}
		return ret;
	}
}
