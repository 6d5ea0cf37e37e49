/*
 * Adapts the Facebook Audience Network rewarded video to VideoAdBase. The constructor creates the
 * SDK ad for the placement id and attaches a listener that passes SDK events to the inherited
 * listener. The SDK ad reports a completed video as a reward. load, show and isLoaded hand off to
 * the SDK object, and show does nothing until an ad has loaded. After destroy releases and nulls
 * the SDK ad, load and show do nothing and isLoaded returns false. pause and resume are empty.
 */
package com.cydelor.ad.video;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.cydelor.ad.utils.DebugUtil;

public class VideoAdFacebook extends VideoAdBase {
    private RewardedVideoAd mRewardedVideoAd = null;

    VideoAdFacebook(Context context, String adId) {
        super(context, adId);
        mRewardedVideoAd = new RewardedVideoAd(context, adId);

        mRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            // This flag is true from onAdLoaded until the ad closes or fails, so onError can tell
            // whether the failure came while showing or while loading.
            private boolean mIsLoaded = false;
            @Override
            public void onRewardedVideoCompleted() {
                DebugUtil.logV("VideoAdFacebook: onRewardedVideoCompleted");
                // A finished video counts as the reward, and the flag passed on is always true.
                listener.onRewarded(true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                DebugUtil.logV("VideoAdFacebook: onLoggingImpression");
            }

            @Override
            public void onRewardedVideoClosed() {
                DebugUtil.logV("VideoAdFacebook: onRewardedVideoClosed");
                mIsLoaded = false;
                listener.onVideoAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                DebugUtil.logV("VideoAdFacebook: onError " + adError.getErrorMessage());
                // The flag is cleared once the shown ad closes or fails, so an error after a later
                // reload is reported as a load failure.
                if (mIsLoaded) {
                    mIsLoaded = false;
                    listener.onVideoAdFailedToShow(adError.getErrorMessage());
                } else {
                    listener.onVideoAdFailedToLoad(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DebugUtil.logV("VideoAdFacebook: onAdLoaded");
                mIsLoaded = true;
                listener.onVideoAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                DebugUtil.logV("VideoAdFacebook: onAdClicked");
                listener.onVideoAdClicked();
            }
        });
    }

    @Override
    void load() {
        // After destroy this assertion fires, and the null check below still skips the SDK call.
        DebugUtil.assertTrue(mRewardedVideoAd != null);

        DebugUtil.logV("VideoAdFacebook: load");
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.loadAd();
        }
    }

    @Override
    void show() {
        DebugUtil.assertTrue(mRewardedVideoAd != null);

        DebugUtil.logV("VideoAdFacebook: show");
        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    void pause() {

    }

    @Override
    void resume() {

    }

    @Override
    void destroy() {
        DebugUtil.logV("VideoAdFacebook: destroy");

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            // Nulling the field means that later load and show calls skip the SDK, and isLoaded
            // returns false.
            mRewardedVideoAd = null;
        }
    }

    @Override
    boolean isLoaded() {
        DebugUtil.assertTrue(mRewardedVideoAd != null);
        return mRewardedVideoAd != null ? mRewardedVideoAd.isAdLoaded() : false;
    }
}
