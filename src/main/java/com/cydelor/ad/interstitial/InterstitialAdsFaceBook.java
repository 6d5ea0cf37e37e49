/*
 * Adapts the Facebook Audience Network interstitial to the BaseInterstitialAd contract. The
 * constructor creates the SDK ad from the key and binds one listener. Display, dismiss, click and
 * impression events are forwarded directly, while error and load events pass through
 * hasCallbackFired so a listener hears one outcome per loadAd. Readiness is not tracked here,
 * because showAd and isLoaded ask the SDK's isAdLoaded. destroy calls the SDK's destroy and keeps
 * the reference.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Facebook
 */
public class InterstitialAdsFaceBook extends BaseInterstitialAd {

    private static final String TAG = "InterstitialAdsFaceBook";

    InterstitialAd mInterstitialAd;
    /**
     * This flag is set only when mAdListener is present. If no listener is attached, a later load
     * result can still be delivered; once delivered, further load results are suppressed until the
     * next loadAd call resets the flag.
     */
    boolean hasCallbackFired = false;

    public InterstitialAdsFaceBook(Context context, String adKey) {
        super(context, adKey);
        mInterstitialAd = new InterstitialAd(context, adKey);
        // The listener is bound before any loadAd, so the first request's result is routed through
        // it.
        bindingListener();
    }

    private void bindingListener() {
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            //插屏广告被展示
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialShown();
                }
            }

            //插屏广告被关闭
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }
            }

            //插屏加载失败
            @Override
            public void onError(Ad ad, AdError adError) {
                // Example: a load fails and the SDK then also reports it loaded for the same
                // request. With a listener attached, the failure sets the flag, so the later
                // onAdLoaded is dropped and the listener hears only the failure.
                if(!hasCallbackFired){
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        hasCallbackFired = true;
                        mAdListener.onInterstitialFailed(adError.getErrorMessage());
                    }
                }
            }

            //插屏加载完毕
            @Override
            public void onAdLoaded(Ad ad) {
                if(!hasCallbackFired){
                    // Without a listener the flag stays false, so this result is neither delivered
                    // nor remembered. isLoaded still reflects the SDK's own state.
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        hasCallbackFired = true;
                        mAdListener.onInterstitialLoaded();
                    }
                }
            }

            //插屏广告被点击
            @Override
            public void onAdClicked(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    // Impressions are reported separately from onInterstitialShown, which comes
                    // from onInterstitialDisplayed.
                    mAdListener.onAdImpression();
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return ;
        }
        // Reset before the request so its outcome can reach the listener even if an earlier load
        // already reported.
        hasCallbackFired = false;
        mInterstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return ;
        }
        // Only the SDK ad is destroyed; the field and hasCallbackFired are left as they are.
        mInterstitialAd.destroy();
    }

    @Override
    public boolean showAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        // Readiness is asked of the SDK each time rather than cached from onAdLoaded.
        if(!mInterstitialAd.isAdLoaded()){
            DebugUtil.logV(TAG,"mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        // Returns whatever the SDK's show reports, so this can be false even when isAdLoaded was
        // true.
        return mInterstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        return mInterstitialAd.isAdLoaded();
    }
}
