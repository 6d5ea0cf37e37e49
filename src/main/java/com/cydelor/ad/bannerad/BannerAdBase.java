package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;

/**
 * Common state for one ad source. The failed flag is set only by AdView in parallel mode and is
 * cleared each time it starts loading the source.
 */
abstract class BannerAdBase implements Ad {
    Context context = null;
    String unitId = null;
    AdListener listener = null;
    boolean failed = false;

    BannerAdBase(Context context, String id) {
        this.context = context;
        this.unitId = id;
    }

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract View getAdView();

    @Override
    public abstract void loadAd();

    @Override
    public abstract void destroy();

    public abstract boolean isLoaded();
}
