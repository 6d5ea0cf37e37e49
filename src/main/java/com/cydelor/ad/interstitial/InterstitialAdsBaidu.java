/*
 * Wraps a duapps SDK interstitial whose ad id must be an integer parsed from the key. The
 * constructor builds the SDK ad and binds one listener. Load events pass through hasCallbackFired,
 * so each loadAd reports at most one load outcome, while dismiss, present and click events are
 * always forwarded. Readiness is kept locally in mIsLoad: the first receive after a load sets it,
 * and showAd and destroy clear it. If the key does not parse, mInterstitialAd stays null and every
 * later call logs and returns early or returns false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.cydelor.ad.utils.DebugUtil;

public class InterstitialAdsBaidu extends BaseInterstitialAd {
    private static final String TAG = "InterstitialAdsBaidu";

    /**
     * Stays null when the key failed to parse; the null guards in every method rely on that.
     */
    InterstitialAd mInterstitialAd;
    /**
     * This flag is reset on every loadAd call. Only the first outcome of each load, either success
     * or failure, reaches mAdListener.
     */
    boolean hasCallbackFired = false;

    //在广告加载完成之后为true，否则为false
    private boolean mIsLoad;

    //构造函数
    public InterstitialAdsBaidu(Context context, String adKey) {
        super(context, adKey);
        //对mAdKey进行解析
        int adId;
        // A key such as "12345" yields 12345. Text such as "abc", or a number outside int range,
        // throws, and the constructor returns without creating the SDK ad or binding a listener.
        try {
            adId = Integer.parseInt(mAdKey);
        } catch (NumberFormatException e) {
            if(mAdListener != null){
                mAdListener.onInterstitialFailed("AdvertiseKey is wrong.");
            }
            return;
        }
        //创建新的对象
        mInterstitialAd = new InterstitialAd(context, adId, InterstitialAd.Type.SCREEN);
        // Binding needs a non-null mInterstitialAd, so it comes after creation and is skipped by
        // the early return above.
        bindingListener();
    }

    //绑定百度插屏广告的监听
    private void bindingListener() {
        mInterstitialAd.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onAdFail(int errCode) {
                // A failure claims the flag even without a listener, so a later receive for the
                // same load is ignored and mIsLoad stays false.
                if(!hasCallbackFired){
                    hasCallbackFired = true;
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        mAdListener.onInterstitialFailed("error code" + errCode);
                    }
                }
            }

            @Override
            public void onAdReceive() {
                if(!hasCallbackFired){
                    // mIsLoad is set before notifying, so a listener that calls showAd from
                    // onInterstitialLoaded finds the ad ready.
                    mIsLoad = true;
                    hasCallbackFired = true;
                    if(null == mAdListener){
                        DebugUtil.logV(TAG,"mAdListener == null");
                    } else {
                        mAdListener.onInterstitialLoaded();
                    }
                }
            }

            //广告关闭
            @Override
            public void onAdDismissed() {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onAdPresent() {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    // A presented ad is reported as an impression; no onInterstitialShown is ever
                    // sent from this class.
                    mAdListener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                if(null == mAdListener){
                    DebugUtil.logV(TAG,"mAdListener == null");
                } else {
                    mAdListener.onInterstitialClicked();
                }
            }
        });
    }

    //加载广告    
    @Override
    public void loadAd() {
        DebugUtil.logV(TAG,"loadAd");
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return;
        }
        // Cleared so this request's outcome can be reported. mIsLoad is left alone, so an ad still
        // loaded from an earlier request stays showable.
        hasCallbackFired = false;
        mInterstitialAd.load();
    }

    //销毁广告
    @Override
    public void destroy() {
        if (null == mInterstitialAd) {
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return ;
        }
        // The listener is detached before destory so SDK callbacks from here on are not forwarded
        // to mAdListener.
        mInterstitialAd.setInterstitialListener(null);
        mInterstitialAd.destory();
        // The reference is kept, so after destroy showAd and isLoaded return false through mIsLoad
        // rather than through the null check.
        mIsLoad = false;
    }

    //显示广告
    @Override
    public boolean showAd() {
        DebugUtil.logV(TAG,"showAd");
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        if(!mIsLoad){
            DebugUtil.logV(TAG,"mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        mInterstitialAd.show();
        // Cleared after show so one loaded ad is shown once; a new loadAd followed by onAdReceive
        // is needed before showAd returns true again.
        mIsLoad = false;

        return true;
    }

    //判断广告是否加载完毕
    @Override
    public boolean isLoaded() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        return mIsLoad;
    }
}
