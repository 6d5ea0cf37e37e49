/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DuNativeAd {
    private DuAdListener listener;

    public DuNativeAd(Context context, int placementId) {
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Nothing is ever cached, since nothing is ever served. */
    public boolean isHasCached() {
        return false;
    }

    public void fill() {
        load();
    }

    public void load() {
        final DuAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onError(DuNativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destory() {
        listener = null;
    }

    /** The fields below are null while no ad is loaded, which is always. */
    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }
}
