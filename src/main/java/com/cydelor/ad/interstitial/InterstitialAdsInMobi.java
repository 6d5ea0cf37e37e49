/*
 * Adapts an InMobi interstitial to the BaseInterstitialAd contract, using a placement id parsed as
 * a long from the key. The constructor creates the SDK ad with an anonymous listener. That
 * listener forwards load success, load failure, display and dismiss to mAdListener and ignores the
 * other events. There is no once-per-load guard or local ready flag: forwarded events go straight
 * through, and showAd and isLoaded ask the SDK's isReady. destroy only drops the reference, after
 * which loadAd does nothing and showAd and isLoaded return false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.cydelor.ad.utils.DebugUtil;

import java.util.Map;

public class InterstitialAdsInMobi extends BaseInterstitialAd {
    private static final String TAG = "InterstitialAdsInMobi";

    /**
     * Replaced by the instance passed to onAdLoadSucceeded, and set to null by destroy.
     */
    private InMobiInterstitial mInterstitialAd;

    //构造函数
    public InterstitialAdsInMobi(Context context, String adKey) {
        super(context, adKey);

        Long adId = 0L;
        try {
            // A key like "1234567890123" fits in a long; text such as "abc" throws
            // NumberFormatException.
            adId = Long.parseLong(adKey);
        } catch (NumberFormatException e) {
            // With a listener set, the bad key is reported and the constructor returns before
            // creating the SDK ad, leaving mInterstitialAd null.
            if (mAdListener != null) {
                mAdListener.onInterstitialFailed("AdvertiseKey is wrong.");
                return;
            }
        }

        // Create an InterstitialAd instance.
        mInterstitialAd = new InMobiInterstitial(context, adId , new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                // Points the field at the instance the SDK reports as loaded; showAd and isLoaded
                // then query that object.
                mInterstitialAd = inMobiInterstitial;
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // Interstitial could not be loaded.
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    // The request status is dropped; the listener only gets a fixed message.
                    mAdListener.onInterstitialFailed("Interstitial Ad fail to load");
                }
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                // Ad has been shown.
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialShown();
                }
            }

            // A failed display is not forwarded, so in that case the listener gets neither a shown
            // nor a failed event.
            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                // Ad could not be shown.
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                // Ad was dismissed.
                if(mAdListener == null){
                    DebugUtil.logV(TAG, "mAdListener == null");
                } else {
                    mAdListener.onInterstitialDismissed();
                }

            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                // User left application.
            }
        });
    }

    //加载广告
    @Override
    public void loadAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return;
        }
        mInterstitialAd.load();
    }

    //销毁广告
    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            // No SDK teardown is called; dropping the reference turns later calls into logged
            // no-ops.
            mInterstitialAd = null;
        }
    }

    @Override
    public boolean showAd() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        // isReady is checked first so showAd returns false instead of asking the SDK to show an ad
        // it has not loaded.
        if(!mInterstitialAd.isReady()){
            DebugUtil.logV(TAG,"mInterstitialAd is not ready,wait for a moment");
            return false;
        }

        mInterstitialAd.show();
        return true;
    }

    @Override
    public boolean isLoaded() {
        if(null == mInterstitialAd){
            DebugUtil.logV(TAG,"mInterstitialAd == null");
            return false;
        }
        return mInterstitialAd.isReady();
    }
}
