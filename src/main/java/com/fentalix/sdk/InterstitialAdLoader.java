/*
 * Configures, loads and shows one interstitial. loadAd resets the loaded view and posts the
 * outcome. show publishes this loader and its view through InterstitialAdHolder and starts the
 * activity. onClose, reached from the close path, clears the view and tells the listener. Fields
 * are plain and expected to be used from the main thread, where the posted callbacks run.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.view.View;

/**
 * Loads one interstitial and shows it in InterstitialActivity. Without an ad server every load
 * ends in the no-fill error, so there is nothing to show.
 */
class InterstitialAdLoader implements InterstitialAdHandler {
    private final Context context;
    private String adUnitId;
    private boolean fullScreen;
    private InterstitialAdListener listener;
    private View loadedView;

    InterstitialAdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void loadAd(ADType type) {
        Logger.debug("InterstitialAdLoader loadAd " + adUnitId + " " + type + " full " + fullScreen);
        // Cleared before each load so show never displays a view from an earlier load; nothing
        // here assigns it again, so show always returns early.
        loadedView = null;
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, so destroy before that drops the error.
                if (listener != null) {
                    listener.onError(NoFill.ERROR);
                }
            }
        });
    }

    /** Shows the loaded ad, if there is one. */
    @Override
    public void show() {
        if (loadedView == null) {
            return;
        }
        // Both slots are filled before the launch so that CloseListener can later find this loader
        // and call onClose.
        InterstitialAdHolder.currentAd = this;
        InterstitialAdHolder.adView = loadedView;
        InterstitialActivity.launch(context);
    }

    void onClose() {
        // Only the view is cleared here; CloseListener clears currentAd right after this returns.
        InterstitialAdHolder.adView = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void destroy() {
        listener = null;
        loadedView = null;
    }
}
