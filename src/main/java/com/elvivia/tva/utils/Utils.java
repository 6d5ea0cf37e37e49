/*
 * Static helpers for unit conversion from the display metrics, the screen size, the device's
 * Android id, and the video cache folder that getVideoCacheDir names and cleanVideoCacheDir
 * empties.
 */
package com.elvivia.tva.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

public class Utils {
    private static final String VIDEO_CACHE_DIR = "elvivia-video-cache";

    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 16 dp at density 2.75 is 44.0, so 44; 10 dp at density 1.5
        // gives 15.
        return Math.round(dp * metrics.density);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.density;
    }

    public static float pixelsToSp(Context context, float px) {
        // Uses scaledDensity, which includes the user's font scale, so the result differs from
        // convertPixelsToDp when that scale is not 1.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The screen's width and height in pixels. */
    public static int[] getDeviceXY(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static File getVideoCacheDir(Context context) {
        // The external cache dir can be null, for example when shared storage is unavailable, so
        // the app's internal cache is the fallback.
        return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                VIDEO_CACHE_DIR);
    }

    /** Deletes the cached videos (the files right in the cache dir). */
    public static void cleanVideoCacheDir(Context context) {
        File[] files = getVideoCacheDir(context).listFiles();
        // listFiles gives null when the folder does not exist yet or cannot be read, and then
        // there is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders and their contents are left in place.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
