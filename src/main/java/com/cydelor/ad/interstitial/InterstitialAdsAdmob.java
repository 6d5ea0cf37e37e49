/*
 * Adapts the Google Mobile Ads interstitial to the BaseInterstitialAd contract, keeping no load
 * state of its own. The constructor creates the SDK ad with the key as its unit id and attaches
 * one listener. That listener forwards load, failure, open and close events to mAdListener, or
 * only logs when no listener is set. loadAd sends a default request, and showAd and isLoaded both
 * rely on the SDK's isLoaded. After destroy the SDK reference is null, so each later call logs and
 * returns early or returns false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydelor.ad.utils.DebugUtil;

public class InterstitialAdsAdmob extends BaseInterstitialAd {
    private static final String TAG = "InterstitialAdsAdmob";

    /**
     * Set in the constructor and cleared by destroy; every public method checks it for null before
     * touching the SDK.
     */
    private InterstitialAd mInterstitialAd;

    //构造函数
    public InterstitialAdsAdmob(Context context, String adKey) {
        super(context, adKey);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adKey);
        // The listener is attached before any loadAd call, so the first request's events are
        // already routed.
        bindingListener();
    }

    //为插屏增加Admob的监听
    private void bindingListener() {
        // mAdListener is read when each event arrives, not captured here, so a listener assigned
        // after construction still receives events.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (null == mAdListener) {
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (null == mAdListener) {
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    // The SDK error code is dropped; the listener only ever sees this fixed
                    // message.
                    mAdListener.onInterstitialFailed("Interstitial Ad fail to load");
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (null == mAdListener) {
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialShown();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (null == mAdListener) {
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialLoaded();
                }
            }
        });
    }

    //加载广告
    @Override
    public void loadAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return ;
        }
        // A new request with no extra settings is built on every load.
        final AdRequest adIr = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adIr);
    }

    //销毁广告
    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            // Only the reference is dropped and no SDK teardown method is called; afterwards
            // loadAd does nothing and showAd and isLoaded return false.
            mInterstitialAd = null;
        }
    }

    //显示广告
    @Override
    public boolean showAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        // Calling showAd before the SDK reports a loaded ad returns false right away; nothing is
        // queued to show later.
        if (!mInterstitialAd.isLoaded()) {
            DebugUtil.logV(TAG,"mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        mInterstitialAd.show();
        return true;
    }

    //判断广告是否加载
    @Override
    public boolean isLoaded() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        return mInterstitialAd.isLoaded();
    }
}
