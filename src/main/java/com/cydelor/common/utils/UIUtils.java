/*
 * Keeps two handlers. One is bound to the main looper when the class loads. The other runs on a
 * single background HandlerThread that is started lazily on the first postToSub, so work posted
 * there runs one task at a time, in order. The remaining methods read display metrics and
 * resources from a context.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

/** Screen sizes, resources, and posting work to the main thread or to one background thread. */
public class UIUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Handler sSubHandler;

    /**
     * Synchronized so that concurrent first calls start only one thread. The thread is never quit,
     * so it lasts as long as the process.
     */
    private static synchronized Handler subHandler() {
        if (sSubHandler == null) {
            HandlerThread thread = new HandlerThread("UIUtils-sub");
            thread.start();
            sSubHandler = new Handler(thread.getLooper());
        }
        return sSubHandler;
    }

    public static void postToMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending posts of that exact Runnable instance, so the object passed to postToMain
     * has to be kept for this call.
     */
    public static void removeFromMain(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    public static void postToSub(Runnable runnable) {
        subHandler().post(runnable);
    }

    public static void postToSub(Runnable runnable, long delayMillis) {
        subHandler().postDelayed(runnable, delayMillis);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
        // 0.5, giving 15, and 3 dp at 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null parent, the layout params written on the root element in the XML are not
        // applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
