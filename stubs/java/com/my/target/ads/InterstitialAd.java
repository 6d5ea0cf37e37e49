/*
 * Stand-in for the myTarget SDK (not the real SDK): it has no ad to give, so every load calls back
 * onNoAd("No ad") on the main thread, as the real SDK does when no ad fills.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    /**
     * slotId and context are ignored here, while myTarget's interstitial requests that slot's ad.
     */
    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final InterstitialAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onNoAd("No ad", InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Does nothing here; myTarget's show() opens a loaded ad full screen.
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
