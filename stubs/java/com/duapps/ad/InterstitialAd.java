/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public enum Type {
        SCREEN
    }

    private InterstitialListener listener;

    public InterstitialAd(Context context, int placementId, Type type) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final InterstitialListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdFail(AdError.NO_FILL_ERROR_CODE);
                }
            }
        });
    }

    public void show() {
    }

    public void destory() {
        listener = null;
    }
}
