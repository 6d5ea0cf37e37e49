/*
 * Subclasses supply the views and the ad. This class holds the activity, handler and start time
 * they share, and records the day's render in AppConfig under a date key. The Builder always makes
 * a MainPageNativeFlashAdController and calls initControls before initAd. onPause and onStop do
 * nothing unless a subclass overrides them.
 */
package com.melmemex.ads.mainpage;

import android.app.Activity;
import android.os.Handler;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.LaunchAnimView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launch ad over the home screen, once a day: canShowTodayMainFlashAd says whether today's
 * has been rendered already, and the home screen builds a controller only while it has not.
 */
public abstract class BaseMainPageFlashAdController {
    protected final Activity activity;
    protected final Handler handler;
    /** When the controller was built; the ad shows no sooner than a second after. */
    protected final long startTime;
    protected LaunchAnimView launchAnimView;

    public BaseMainPageFlashAdController(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.startTime = System.currentTimeMillis();
    }

    private static String today() {
        // Eight digits (year, month, day) in the device's time zone; Locale.US keeps them ASCII
        // digits in any language, and the key changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True once today's launch ad has been rendered. */
    public static boolean canShowTodayMainFlashAd() {
        return AppConfig.getInstance().getTodayMainFlashAdLoaded(today());
    }

    /** Finds the launch views and starts the countdown. */
    public abstract void initControls();

    /** Loads the ad and binds it to the launch views. */
    public abstract void initAd();

    public abstract boolean isLaunchClose();

    public abstract void destroy();

    /** Marks today's launch ad as rendered. */
    protected void onAdRendered() {
        // Subclasses call this when the ad renders; it stores today's key, so the mark holds only
        // until the date changes.
        AppConfig.getInstance().setTodayMainFlashAdLoadedTrue(today());
    }

    /** The launch screen keeps its countdown across pause and stop; nothing is released here. */
    public void onPause() {
    }

    public void onStop() {
    }

    public static class Builder {
        private Activity activity;
        private Handler handler;

        /**
         * Builder fields left unset stay null and are passed on as null.
         */
        public Builder addContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder addHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /** Builds the native launch ad: its views first, since the ad binds to them. */
        public BaseMainPageFlashAdController builder() {
            BaseMainPageFlashAdController controller = new MainPageNativeFlashAdController(activity, handler);
            controller.initControls();
            controller.initAd();
            return controller;
        }
    }
}
