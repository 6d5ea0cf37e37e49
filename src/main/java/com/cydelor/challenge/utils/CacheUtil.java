/*
 * Static helpers that keep no state between calls, except the one cached heart bitmap. They cover
 * the date key of the day, a pass-through to RetrofitManager's MD5, a connectivity check that also
 * shows the network toast, toast helpers that skip a finishing activity, a chat time label, and a
 * lazily scaled heart. getUnlikeBitmap is synchronized, so two threads asking at once cannot both
 * replace the cached bitmap.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.cydelor.challenge.R;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the challenge screens share: the day key of the daily counters, the network check
 * and its notices, the time labels of a chat and the cached "unlike" heart of the vote cards.
 */
public class CacheUtil {

    /**
     * Holds the last scaled heart and is replaced whenever a caller asks for another width or
     * height, so callers that alternate between two sizes decode the resource on every call.
     */
    private static Bitmap sUnlikeBitmap;

    /** Today as yyyyMMdd: the key under which the daily like counts are kept. */
    public static String getCalendarStringyyyyMMdd() {
        // Locale.US keeps the digits ASCII whatever the device language, so the key is always
        // eight plain digits. A new formatter per call means none is shared between threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String getMD5(String text) {
        return RetrofitManager.getMD5(text);
    }

    /** true (and a notice shown) when the device has no connection. */
    public static boolean isNetworkDisconnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager, no active network, and a network that exists but is not connected all
        // count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        showNetworkError(context);
        return true;
    }

    public static void showNetworkError(Context context) {
        // Only a finishing activity skips the toast; any other Context, an application context
        // included, always gets it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ToastUtils.showShortToast(context, R.string.text_network_error);
    }

    /** The account's token was refused: the user has to sign in again. */
    public static void showTokenInvalid(Activity activity) {
        // Nothing at all happens for a finishing activity, not even the jump to the login screen.
        if (activity.isFinishing()) {
            return;
        }
        ToastUtils.showShortToast(activity, R.string.text_token_invalid);
        SelfieRouterInterface.jumpToLoginActivity(activity);
    }

    /** The label of a chat's time row for a time in seconds: the time today, else date and time. */
    public static String getTimeDes(Context context, long timeSeconds) {
        // Seconds to milliseconds in long arithmetic, e.g. 90 becomes 90000.
        long millis = timeSeconds * 1000;
        // isToday compares in the device's time zone, so a time from yesterday or tomorrow gets
        // the full date.
        String pattern = DateUtils.isToday(millis) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The grey heart drawn over a card dragged to the left, at the given size (kept once made). */
    public static synchronized Bitmap getUnlikeBitmap(Context context, int width, int height) {
        if (sUnlikeBitmap == null || sUnlikeBitmap.getWidth() != width || sUnlikeBitmap.getHeight() != height) {
            // The source is decoded again on every miss and is not kept; only the scaled copy is
            // cached.
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_unlike);
            // createScaledBitmap refuses sizes of zero or less, so they are raised to 1. A request
            // for 0x0 therefore caches a 1x1 bitmap, whose size never equals 0, so the next 0x0
            // call decodes again.
            sUnlikeBitmap = Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
        }
        return sUnlikeBitmap;
    }
}
