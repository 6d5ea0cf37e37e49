/*
 * Adapts the imported SDK's interstitial to the BaseInterstitialAd contract. The constructor
 * creates the SDK ad from the key and binds one listener. Displayed, dismissed, click and
 * impression events are forwarded directly, while load and error pass through hasCallbackFired so
 * at most one outcome is reported per loadAd. Since readiness lives in isAdLoaded, the order is:
 * loadAd runs, the first onAdLoaded sets the flag, and showAd clears it before calling show;
 * destroy also clears it. Mute, unmute and video events are received and dropped.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InterstitialAd;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Adapter for the Torrobex SDK. Load readiness is tracked locally in isAdLoaded rather than being
 * queried from the SDK.
 */
public class InterstitialAdsTorrobex extends BaseInterstitialAd {
    private static final String TAG = "InterstitialAdsTorrobex";

    /**
     * Created once in the constructor; each public method still null-checks it before use.
     */
    InterstitialAd mInterstitialAd;
    /**
     * There is an asymmetry here. onAdLoaded sets this flag even without a listener, while onError
     * sets it only when a listener is present. This flag is reset on each loadAd, so it limits load
     * reporting to the first result of each load.
     */
    boolean hasCallbackFired = false;

    //在广告加载完成之后为true，否则为false
    private boolean isAdLoaded = false;

    //构造函数
    public InterstitialAdsTorrobex(Context context, String adKey) {
        super(context, adKey);
        //创建新的对象
        mInterstitialAd = new InterstitialAd(context, adKey);
        // Bound before any loadAd so the first request's result is routed through this listener.
        bindingListener();
    }

    //绑定Intowow插屏广告的监听
    private void bindingListener() {
        mInterstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Example: with no listener set, an error leaves the flag false, so a later
                // onAdLoaded for the same load still sets isAdLoaded.
                if(!hasCallbackFired){
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        hasCallbackFired = true;
                        mAdListener.onInterstitialFailed(adError.getErrorMessage());
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(!hasCallbackFired){
                    hasCallbackFired = true;
                    // Set whether or not a listener exists, and before notifying, so a listener
                    // that calls showAd from onInterstitialLoaded finds the ad ready.
                    isAdLoaded = true;
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        mAdListener.onInterstitialLoaded();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialClicked();
                }
            }

            @Override
            public void onAdImpression(Ad ad) {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    // Impressions are reported apart from onInterstitialShown, which comes from
                    // onInterstitialDisplayed.
                    mAdListener.onAdImpression();
                }
            }

            // Nothing is forwarded for these mute, unmute and video callbacks.
            @Override
            public void onAdMute(Ad ad) {

            }

            @Override
            public void onAdUnmute(Ad ad) {

            }

            @Override
            public void onVideoStart(Ad ad) {

            }

            @Override
            public void onVideoProgress(Ad ad, int i, int i1) {

            }

            @Override
            public void onVideoEnd(Ad ad) {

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
        // Only the once-per-load flag is reset; isAdLoaded is left as is, so an ad loaded by an
        // earlier request stays showable.
        hasCallbackFired = false;
        mInterstitialAd.loadAd();
    }

    //销毁广告
    @Override
    public void destroy() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return ;
        }
        // The SDK object is destroyed, but the field remains. isAdLoaded is cleared so showAd
        // does not call show() on a destroyed ad.
        isAdLoaded = false;
        mInterstitialAd.destroy();
    }

    //显示广告
    @Override
    public boolean showAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        if(!isAdLoaded){
            DebugUtil.logV(TAG,"mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        // Cleared before show so a second showAd returns false until another load succeeds; if
        // show throws, the ad is still marked not loaded.
        isAdLoaded = false;
        mInterstitialAd.show();
        return true;
    }

    @Override
    public boolean isLoaded() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        // Reports the local flag, not the SDK, so it turns false right after showAd or destroy.
        return isAdLoaded;
    }
}
