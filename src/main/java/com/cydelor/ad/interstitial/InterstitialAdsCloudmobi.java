/*
 * Adapts the cloudtech SDK's preloaded interstitial to the BaseInterstitialAd contract. Nothing is
 * created in the constructor. Each loadAd starts a preload with a new event listener and stores
 * the returned CTNative in nativeAd, which the success callback may replace with the loaded
 * instance. showAd and isLoaded both ask nativeAd whether it is loaded, and showAd itself sends
 * onInterstitialShown, since no SDK callback here maps to it. No once-per-load guard exists, so
 * each success or failure event received is forwarded.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.cydelor.ad.utils.DebugUtil;

public class InterstitialAdsCloudmobi  extends BaseInterstitialAd {
    public static final String TAG = "InterstitialAdsCloudmobi";

    /**
     * Null until the first loadAd and again after destroy; each loadAd overwrites it with the new
     * preload result.
     */
    CTNative nativeAd;

    public InterstitialAdsCloudmobi(Context context, String adKey) {
        super(context, adKey);
    }

    @Override
    public void loadAd() {
        //预加载插屏广告
        nativeAd = CTService.preloadInterstitial(mAdKey, true,false, mContext, new CTAdEventListener() {
            @Override
            public void onInterstitialLoadSucceed(CTNative ctNative) {
            }
            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    // Load failure and landing-page failure both end in onInterstitialFailed with
                    // the SDK's message, so the listener cannot tell them apart.
                    mAdListener.onInterstitialFailed(ctNative.getErrorsMsg());
                }
            }

            @Override
            public void onAdviewIntoLandpage(CTNative ctNative) {
                // Entering the landing page is only logged when there is no listener; nothing is
                // forwarded either way.
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onStartLandingPageFail(CTNative ctNative) {
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialFailed(ctNative.getErrorsMsg());
                }
            }

            @Override
            public void onAdviewDismissedLandpage(CTNative ctNative) {
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    // Both this and onAdviewClosed map to onInterstitialDismissed.
                    mAdListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialClicked();
                }
            }

            @Override
            public void onAdviewGotAdSucceed(CTNative ctNative) {
                // nativeAd is replaced only by a non-null, loaded instance, but the listener is
                // told of the load whether or not that check passed.
                if(ctNative != null && ctNative.isLoaded()){
                    nativeAd = ctNative;
                }
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdviewDestroyed(CTNative ctNative) {

            }

            @Override
            public void onAdsVoGotAdSucceed(AdsNativeVO paramAdsNativeVO) {

            }
            @Override
            public void onAdviewClosed(CTNative ctNative) {
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }
            }
        });
    }

    @Override
    public void destroy() {
        if(nativeAd != null){
            // destroyDrawingCache is the only teardown call. Clearing nativeAd makes showAd and
            // isLoaded return false until the next loadAd.
            nativeAd.destroyDrawingCache();
            nativeAd = null;
        }
    }

    @Override
    public boolean showAd() {
        if(nativeAd != null && nativeAd.isLoaded()){
            // onInterstitialShown is sent right after the show request rather than from an SDK
            // callback. It marks the request to show, not a confirmed display.
            CTService.showInterstitial(nativeAd);
            if(mAdListener != null){
                mAdListener.onInterstitialShown();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        // A null nativeAd counts as not loaded, so this is safe to call before any loadAd.
        return nativeAd == null? false: nativeAd.isLoaded();
    }
}
