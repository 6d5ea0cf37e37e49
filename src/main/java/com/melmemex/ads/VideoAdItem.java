/*
 * Loads one rewarded video for a slot and shows it as soon as the SDK reports it loaded, passing
 * reward, click, close and failure events to an AdsListener. mStatus moves from UNKNOW to LOADING
 * on loadAd, then through LOADSUCCESS to SHOWED. It goes to LOADFAIL instead on a load or show
 * error, or when a 60-second timeout runs first. The owner forwards resume and pause, and calls
 * destroy to release the SDK object and cancel the timeout.
 */
package com.melmemex.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydelor.ad.video.VideoAdListener;
import com.cydelor.ad.video.VideoAds;

public class VideoAdItem {
    private VideoAds mVideoAds = null;
    private int mStatus = AdStatus.UNKNOW;
    private boolean mIsRewardValide = false;
    private AdsListener mAdsListener = null;
    private int mSlotId = -1;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this object, and that thread must have one.
     */
    private Handler mHandler = new Handler();
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onFailed();
        }
    };

    public VideoAdItem(int slotId) {
        this.mSlotId = slotId;
    }

    public boolean isLoading() {
        return mStatus == AdStatus.LOADING;
    }

    public boolean isLoadingSuccess() {
        return mStatus == AdStatus.LOADSUCCESS;
    }

    public boolean isRewardValide() {
        return mIsRewardValide;
    }

    public boolean hasShowed() {
        return mStatus == AdStatus.SHOWED;
    }

    public void updateAdListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }

    /**
     * A slot of -1 makes this a no-op. The listener is replaced even when a load already in
     * progress makes the call return early, so the pending load reports to the new listener.
     */
    public void loadAd(final Context mContext, final AdsListener adsListener) {
        if (mSlotId != -1) {
            mAdsListener = adsListener;
            if (mVideoAds != null) {
                if (isLoading()) {
                    Log.e("xuan", "isLoading....");
                    return;
                } else {
                    // A finished, failed or shown previous ad is destroyed, which also cancels its
                    // timeout, before a new one is created.
                    destroy();
                }
            }
            mVideoAds = new VideoAds(mContext, mSlotId);
            mVideoAds.setListener(new VideoAdListener() {

                @Override
                public void onVideoAdFailedToLoad(String errorReason) {
                    Log.e("xuan", "......onVideoAdFailedToLoad");
                    onFailed();
                }

                @Override
                public void onVideoAdLoaded() {
                    Log.e("xuan", "......onVideoAdLoaded ");
                    // Cancel the timeout so a successful load is not reported as failed after 60
                    // seconds.
                    mHandler.removeCallbacks(mDelayRunnable);
                    mStatus = AdStatus.LOADSUCCESS;
                    show();
                }

                @Override
                public void onVideoAdClosed() {
                    if (mAdsListener != null) {
                        mAdsListener.onVideoAdClosed();
                    }
                }

                @Override
                public void onVideoAdFailedToShow(String errorReason) {
                    Log.e("xuan", "......onVideoAdFailedToShow");
                    onFailed();
                }

                @Override
                public void onRewarded(boolean rewarded) {
                    // The last reward result is kept for isRewardValide and also passed on to the
                    // listener.
                    mIsRewardValide = rewarded;
                    if (mAdsListener != null) {
                        mAdsListener.onRewarded(rewarded);
                    }
                }

                @Override
                public void onVideoAdClicked() {
                    if (mAdsListener != null) {
                        mAdsListener.onAdClicked();
                    }
                }
            });
            mStatus = AdStatus.LOADING;
            mVideoAds.loadAd();
            // Timeout of 60000 ms; if neither load callback cancels it first, onFailed reports the
            // load as failed.
            mHandler.postDelayed(mDelayRunnable, 60000);
        }
    }

    private void onFailed() {
        mStatus = AdStatus.LOADFAIL;
        if (mAdsListener != null) {
            mAdsListener.onVideoAdLoadFailed();
        }
    }

    public void destroy() {
        mHandler.removeCallbacks(mDelayRunnable);
        Log.e("xuan", "destroy videoAd ");
        if (mVideoAds != null) {
            mVideoAds.destroy();
            mVideoAds = null;
        }
    }

    public void resume() {
        Log.e("xuan", "resume videoAd ");
        if (mVideoAds != null) {
            mVideoAds.onResume();
        }
    }

    public void pause() {
        Log.e("xuan", "pause videoAd ");
        if (mVideoAds != null) {
            mVideoAds.onPause();
        }
    }

    private void show() {
        Log.e("xuan", "show videoAd " + (mVideoAds == null));
        if (mVideoAds != null) {
            mStatus = AdStatus.SHOWED;
            mVideoAds.show();
            if (mAdsListener != null) {
                mAdsListener.onShowed();
            }
        }
    }

    public interface AdsListener {
        void onRewarded(boolean rewardValide);

        void onShowed();

        void onVideoAdLoadFailed();

        void onAdClicked();

        void onVideoAdClosed();
    }
}
