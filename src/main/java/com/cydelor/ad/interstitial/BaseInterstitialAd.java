/*
 * Abstract base for one network's interstitial ad. Subclasses implement load, show and destroy,
 * and they read the context, key and listener from package-private fields. InterstitialAds sets
 * the listener and also resets and reads mLoadFailed while it loads levels in parallel.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cydelor.ad.Ad;

public abstract class BaseInterstitialAd implements Ad {

    @Override
    public abstract void loadAd();

    public abstract boolean isLoaded();

    public abstract boolean showAd();

    @Override
    public abstract void destroy();

    Context mContext = null;
    String mAdKey = null;
    InterstitialAdListener mAdListener = null;
    protected boolean mLoadFailed = false;

    public BaseInterstitialAd(Context context, String adKey) {
        super();
        this.mContext = context;
        this.mAdKey = adKey;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.mAdListener = adListener;
    }


}
