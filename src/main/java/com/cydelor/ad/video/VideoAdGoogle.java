/*
 * Adapts the Google Mobile Ads rewarded video to VideoAdBase. The constructor gets the SDK's
 * rewarded video instance for the context and installs a listener that passes events to the
 * inherited listener when one is set. Opening and starting the video are only logged. load
 * requests an ad for adId, and show plays it only once it is loaded. pause and resume pass the
 * stored context through. destroy runs on the main thread.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.cydelor.ad.utils.DebugUtil;

class VideoAdGoogle extends VideoAdBase {
    private RewardedVideoAd mRewardedVideoAd;

    VideoAdGoogle(Context context, String adId) {
        super(context, adId);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward type and amount are only logged, and the listener always receives
                // true.
                DebugUtil.logV("Google onRewarded:%s %d", rewardItem.getType(), rewardItem.getAmount());
                if (listener != null) {
                    listener.onRewarded(true);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                DebugUtil.logV("Google onRewardedVideoAdLeftApplication");
                if (listener != null) {
                    // Leaving the app is reported as a click.
                    listener.onVideoAdClicked();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                DebugUtil.logV("Google onRewardedVideoAdClosed");
                if (listener != null) {
                    listener.onVideoAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                DebugUtil.logV("Google onRewardedVideoAdFailedToLoad:%d", i);
                if (listener != null) {
                    // The error code goes into the message, so code 3 gives "google
                    // onRewardedVideoAdFailedToLoad:3".
                    listener.onVideoAdFailedToLoad(String.format("google onRewardedVideoAdFailedToLoad:%d", i));
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                DebugUtil.logV("Google onRewardedVideoAdLoaded");
                if (listener != null) {
                    listener.onVideoAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                DebugUtil.logV("Google onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                DebugUtil.logV("Google onRewardedVideoStarted");
            }
        });
    }

    @Override
    void load() {
        DebugUtil.logV("Google load:%s", adId);
        // This is a default request with no extra options.
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd(adId,adRequest);
    }

    @Override
    void show() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    void pause() {
        mRewardedVideoAd.pause(context);
    }

    @Override
    void resume() {
        mRewardedVideoAd.resume(context);
    }

    @Override
    void destroy() {
        // VideoAdFactory's sweep thread calls destroy off the main thread, so the SDK call is
        // posted to the main looper. The field is not nulled, so later calls still reach the SDK
        // object.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd != null) {
                    mRewardedVideoAd.destroy(context);
                }
            }
        });
    }

    @Override
    boolean isLoaded() {
        return mRewardedVideoAd.isLoaded();
    }
}
