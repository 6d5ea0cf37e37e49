/*
 * Static helpers shared by the ad code: quiet closing and joining, package version and install
 * time, and ad configuration read from an asset file or from a SharedPreferences copy. It enforces
 * per-position display caps and keeps a timed cache of one native ad per ad class, both in the
 * "share_data" preferences. There saveAdShowInfo and saveCacheAd write the counts and timestamps
 * that isAdExceedTheLimit and isAdInCacheTime read. The rest measures the screen, decodes local
 * images downsampled to about one megapixel, and persists a config API code and an on/off status.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.common.utils.JsonUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonUtil {
    /**
     * Key prefixes in "share_data". The show keys append position, an underscore and the ad type,
     * so position 2 gives "show_count_in_2_" followed by the type. The cache keys append the ad
     * class.
     */
    public static final String SP_KEY_AD_CACHE_SHOW_TIME = "show_at_";
    public static final String SP_KEY_AD_FIRST_SHOW_TIME = "first_show_in_";
    public static final String SP_KEY_AD_SHOW_COUNT = "show_count_in_";
    public static final String SP_KEY_AD_CACHE = "cache_ad_";

    /**
     * 3,600,000 ms, used to turn unitTime hours into a window length.
     */
    private static final long MILLISECOND_IN_ONE_HOUR = 1000 * 60 * 60;
    private static final int MAX_PICTURE_HEIGHT = 1024;
    private static final int MAX_PICTURE_WIDTH = 1024;

    private static final String SP_ADCONFIG_NAME = "AdConfig";
    private static final String ASSERT_ADCONFIG_FILENAME = "AdConfig.json";
    private static final String SP_ADCONFIG_KEY = "json";
    /**
     * Passed to AdConfig to record whether the JSON came from saved preferences or from the
     * bundled asset.
     */
    public static final int CONFIG_TYPE_CACHE = 1;
    public static final int CONFIG_TYPE_ASSERT = 2;

    private static final String SP_KEY_CONFIG_API_CODE = "sp_key_config_version";
    private static String SP_NAME_SDK_TORROBEX = "SDK_TORROBEX";
    private static String SP_KEY_SDK_TORROBEX = "SDK_TORROBEX_STATUS";

    // some utility
    public static void closeSilently(Closeable closeable) {
        // Any Throwable from close is swallowed, so a close failure in a finally block cannot
        // replace the result or exception already in flight.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Blocks until the thread ends. If the waiting thread is interrupted, the stack trace is
     * printed and the method returns before the join has completed.
     */
    public static void joinThreadSilently(Thread readThread) {
        try {
            if(readThread != null) {
                readThread.join();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void closeSilently(ParcelFileDescriptor fd) {
        try {
            if (fd != null) {
                fd.close();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Creates or overwrites the file. Failures are printed rather than thrown, and the stream is
     * closed in every case.
     */
    public static void dumpToFile(byte[] data,String fileName){
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(data);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeSilently(fos);
        }
     }

    /**
     * Falls back to 0 if the package lookup fails. getVersionName falls back to null and
     * getFirstInstallTime to the current time.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();

        int versionCode = 0;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static long getFirstInstallTime(Context context) {
        PackageManager packageManager = context.getPackageManager();
        long time;

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            DebugUtil.logTime("app install time : %s ",packInfo.firstInstallTime);
            time = packInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }

        return time;
    }

    /**
     * Reads the whole asset in 512-char chunks until read returns -1, then builds an AdConfig
     * tagged CONFIG_TYPE_ASSERT. Returns null if the asset is empty or cannot be read. It is
     * synchronized on the class like the two cache methods below, so loading and saving config
     * through these methods never interleave.
     */
    public static synchronized AdConfig requestAdConfigFromAssert(Context context){
        InputStream is = null;
        InputStreamReader reader = null;
        AdConfig adconfig = null;
        try {
            is = context.getAssets().open(ASSERT_ADCONFIG_FILENAME);
            reader = new InputStreamReader(is);
            char[] buf = new char[512];
            StringBuilder sb = new StringBuilder();
            int len;
            while ((len = reader.read(buf)) > 0){
                sb.append(buf, 0, len);
            }

            if (!TextUtils.isEmpty(sb.toString())) {
               adconfig = new AdConfig(sb.toString(),CONFIG_TYPE_ASSERT);
            }
        }catch(IOException ex){
           ex.printStackTrace();
        } finally{
            // Closing the reader also closes the stream, and closeSilently ignores any error from
            // the second close.
            closeSilently(reader);
            closeSilently(is);
        }
        return adconfig;
    }

    /**
     * Returns null when no JSON has been saved yet.
     */
    public static synchronized AdConfig requestAdConfigFromCache(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                SP_ADCONFIG_NAME, Context.MODE_PRIVATE);

        String adconfigJson = shared.getString(SP_ADCONFIG_KEY, null);
        AdConfig result = null;
        if (!TextUtils.isEmpty(adconfigJson)) {
            result = new AdConfig(adconfigJson,CONFIG_TYPE_CACHE);

        }
        return result;
    }

    public static synchronized void saveAdConfigToCache(Context context, String json){
        // An empty string is ignored, so it cannot clear a previously saved config. apply writes
        // to disk asynchronously.
        if (!TextUtils.isEmpty(json)){
            SharedPreferences shared = context.getSharedPreferences(
                    SP_ADCONFIG_NAME, Context.MODE_PRIVATE);
            shared.edit().putString(SP_ADCONFIG_KEY, json).apply();
        }
    }

    /**
     * True as soon as any listed network reports CONNECTED. A missing service, a null list or any
     * exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Zero unitNum or unitTime means no cap. A missing start time defaults to now, which makes the
     * elapsed time 0. Example: with unitNum 3 and unitTime 2 hours, a first show 1 hour ago and a
     * count of 3 give true. Once 2 hours have passed the result is false, even before
     * saveAdShowInfo resets the window.
     */
    public static boolean isAdExceedTheLimit(Context context, int position, AdItem.AdInfo adInfo) {
        if (adInfo != null) {
            if (0 == adInfo.unitNum || 0 == adInfo.unitTime) {
                return false;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_data",
                    Context.MODE_PRIVATE);
            long firstAt = sharedPreferences.getLong(SP_KEY_AD_FIRST_SHOW_TIME + position + "_" + adInfo.type, System.currentTimeMillis());
            if ((System.currentTimeMillis() - firstAt) < (adInfo.unitTime * MILLISECOND_IN_ONE_HOUR)
                    && sharedPreferences.getInt(SP_KEY_AD_SHOW_COUNT + position + "_" + adInfo.type, 0) >= adInfo.unitNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the ad cached for adClass was saved less than cacheSecond seconds ago. With
     * no saved time the default is now, so any positive cacheSecond gives true. Example: with
     * cacheSecond 600 and a save 300 s ago, 300,000 < 600,000 ms, so the result is true.
     */
    public static boolean isAdInCacheTime(Context context, String adClass, long cacheSecond) {
        if (adClass == null || (0 == cacheSecond)) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long showAt = sharedPreferences.getLong(SP_KEY_AD_CACHE_SHOW_TIME + adClass, currentTime);
        return (currentTime - showAt) < (cacheSecond * 1000);
    }

    public static void saveCacheAd(Context context, UfotoNativeAdInfo cachedAdInfo, String adClass) {
        if (cachedAdInfo == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        // The timestamp and the JSON go into one editor, so a single apply writes them together.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SP_KEY_AD_CACHE_SHOW_TIME + adClass, System.currentTimeMillis());
        editor.putString(SP_KEY_AD_CACHE + adClass, JsonUtils.toJsonString(cachedAdInfo));
        editor.apply();
    }

    public static UfotoNativeAdInfo getCacheAd(Context context, String adClass) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        // An absent entry yields an empty string, which is passed on to JsonUtils.parseObject as
        // is.
        String jsonString = sharedPreferences.getString(SP_KEY_AD_CACHE + adClass, "");
        return JsonUtils.parseObject(jsonString,UfotoNativeAdInfo.class);
    }

    /**
     * Counts shows in a rolling window per position and ad type. It is skipped when unitNum or
     * unitTime is zero, matching the check in isAdExceedTheLimit. The first show stores now and a
     * count of 1. Later shows within unitTime hours add one, and a show after the window starts a
     * new window at now with count 1. Example: with unitTime 2 and a window started 90 minutes ago
     * at count 2, the count becomes 3.
     */
    public static void saveAdShowInfo(Context context, int position, AdItem.AdInfo adInfo) {
        if (adInfo != null) {
            if (0 == adInfo.unitNum || 0 == adInfo.unitTime) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (!sharedPreferences.contains(SP_KEY_AD_FIRST_SHOW_TIME + position + "_" + adInfo.type)) {
                editor.putLong(SP_KEY_AD_FIRST_SHOW_TIME + position + "_" + adInfo.type, System.currentTimeMillis());
                editor.putInt(SP_KEY_AD_SHOW_COUNT + position + "_" + adInfo.type, 1);
                editor.apply();
            } else {
                long firstAt = sharedPreferences.getLong(SP_KEY_AD_FIRST_SHOW_TIME + position + "_" + adInfo.type, System.currentTimeMillis());
                int showAdCount = sharedPreferences.getInt(SP_KEY_AD_SHOW_COUNT + position + "_" + adInfo.type, 0);
                int count = 0;
                if ((System.currentTimeMillis() - firstAt) <= (adInfo.unitTime * MILLISECOND_IN_ONE_HOUR)) {
                    count = showAdCount + 1;
                } else {
                    count = 1;
                    editor.putLong(SP_KEY_AD_FIRST_SHOW_TIME + position + "_" + adInfo.type, System.currentTimeMillis());
                }
                editor.putInt(SP_KEY_AD_SHOW_COUNT + position + "_" + adInfo.type, count);
                editor.apply();
            }
        }
    }

    /**
     * Width in pixels of the default display.
     */
    public static int getScreenWidth(Context context) {
        WindowManager WM = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = WM.getDefaultDisplay();
        return display.getWidth();
    }
    /**
     * Decodes a local file with the sample size from getSampleSize and returns ARGB_8888 whenever
     * decoding succeeds. If the file cannot be read, its bounds are 0 by 0, the sample size is 1
     * and the result is null.
     */
    public static Bitmap decodeBitmap(String imagePath) {
        // get size first
        Rect sizeBounds = getBitmapBounds(imagePath);
        int sampleSize = getSampleSize(sizeBounds.width() * sizeBounds.height());
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = sampleSize;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = BitmapFactory.decodeFile(imagePath, option);
        // The decoder may not honour inPreferredConfig. In that case a mutable ARGB_8888 copy
        // replaces the result, and the original is recycled to free its pixel memory at once.
        if (result != null && result.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = result.copy(Bitmap.Config.ARGB_8888, true);
            result.recycle();
            result = converted;
        }
        return result;
    }
    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. Both stay 0
     * if the file cannot be decoded, which gives an empty Rect at 0,0.
     */
    public static Rect getBitmapBounds(String filePath) {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return rect;
    }

    /**
     * Returns the smallest integer s for which totalPixels / s / s is at most 1,048,576; zero or
     * negative input gives 1. Example: a 4000×3000 image has 12,000,000 pixels. s=2 leaves
     * 3,000,000, s=3 leaves 1,333,333 and s=4 leaves 750,000, so the result is 4.
     */
    public static int getSampleSize(int totalPixels) {
        int pixelSize = 1024 * 1024;
        int sizeSample = 1;
        if(totalPixels > 0) {
            // each step divides the original pixel count by the square of the sample size
            int sampledPixels = totalPixels;
            while(sampledPixels > pixelSize) {
                sizeSample++;
                sampledPixels = totalPixels / sizeSample / sizeSample;
            }
        }
        return sizeSample;
    }

    /**
     * Stored in the "sp_name_switch_for_ad" preferences. getAdConfigApiCode returns an empty
     * string until a code is saved.
     */
    public static void saveAdConfigApiCode(Context context, String configApiCode) {
        SharedPreferences shared = context.getSharedPreferences(
                "sp_name_switch_for_ad", Context.MODE_PRIVATE);

        SharedPreferences.Editor sp = shared.edit();
        sp.putString(SP_KEY_CONFIG_API_CODE,configApiCode);
        sp.apply();
    }

    public static String getAdConfigApiCode(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "sp_name_switch_for_ad", Context.MODE_PRIVATE);

        return shared.getString(SP_KEY_CONFIG_API_CODE, "");
    }

    /**
     * Persists the flag read back by getTorrobexStatus, which returns false when nothing is
     * stored.
     */
    public static void saveTorrobexStatus(Context context,Boolean status){
        SharedPreferences shared = context.getSharedPreferences(
                SP_NAME_SDK_TORROBEX, Context.MODE_PRIVATE);

        shared.edit().putBoolean(SP_KEY_SDK_TORROBEX,status).apply();
    }

    public static boolean getTorrobexStatus(Context context){
        SharedPreferences shared = context.getSharedPreferences(
                SP_NAME_SDK_TORROBEX, Context.MODE_PRIVATE);

        return shared.getBoolean(SP_KEY_SDK_TORROBEX,false);
    }
}
