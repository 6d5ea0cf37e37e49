/*
 * Stand-in for the myTarget SDK (not the real SDK): it has no ad to give, so every load calls back
 * onNoAd("No ad") on the main thread, as the real SDK does when no ad fills.
 */
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

public final class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);
    }

    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativeAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    /**
     * Does nothing here; myTarget's registerView binds a loaded ad to the view to count its shows
     * and clicks.
     */
    public void registerView(View view) {
    }

    public void unregisterView() {
    }

    /** Null while no ad is loaded, which is always. */
    public NativePromoBanner getBanner() {
        return null;
    }
}
