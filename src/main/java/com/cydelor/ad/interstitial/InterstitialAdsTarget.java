/*
 * Adapts the com.my.target InterstitialAd to BaseInterstitialAd. The ad key is parsed as an
 * integer slot id, and the SDK's callbacks are relayed to mAdListener. onLoad sets the local
 * mIsLoaded flag, which gates showAd and isLoaded. A successful showAd clears that flag, so each
 * display needs a fresh loadAd and onLoad before the next show.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.my.target.ads.InterstitialAd;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Interstitial ads of target.
 *
 */
public class InterstitialAdsTarget extends BaseInterstitialAd {
    private final static String TAG = "InterstitialAdsTarget";

    private InterstitialAd mInterstitialAd = null;
    /**
     * Set true by onLoad and cleared by showAd, destroy or onNoAd; showAd and isLoaded rely on this flag
     * instead of asking the SDK.
     */
    private boolean mIsLoaded = false;

    public InterstitialAdsTarget(Context context, String adKey) {
        super(context, adKey);

        // Stays -1 when the key is not an integer; for example "12345" gives slot 12345, while
        // "abc" throws and keeps -1.
        int slotId = -1;
        try {
            slotId = Integer.parseInt(mAdKey);
        } catch (NumberFormatException e) {
            // With a listener already set, the failure is reported and the constructor returns
            // with mInterstitialAd null, so loadAd does nothing and showAd and isLoaded return
            // false. Without a listener, construction falls through and builds the ad with slot
            // -1.
            if (mAdListener != null) {
                mAdListener.onInterstitialFailed("AdvertiseKey is wrong");
                return;
            }
        }
        mInterstitialAd = new InterstitialAd(slotId, context);
        bindingListener();
    }

    private void bindingListener() {
        mInterstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(InterstitialAd interstitialAd) {
                DebugUtil.logV("interstitial target load success ,placementId : %s", mAdKey);
                // Set before the listener check, so isLoaded turns true even when nobody is
                // listening.
                mIsLoaded = true;
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialLoaded();
            }

            @Override
            public void onNoAd(String s, InterstitialAd interstitialAd) {
                DebugUtil.logV("interstitial target load fail : %s ,placementId : %s", mAdKey, s);
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                // Reached only past the listener check, so with no listener the flag keeps its
                // earlier value; the SDK's reason s is replaced by a fixed message.
                mIsLoaded = false;
                mAdListener.onInterstitialFailed("Interstitial Ad fail to load");
            }

            @Override
            public void onClick(InterstitialAd interstitialAd) {
                DebugUtil.logV("interstitial target clicked ,placementId : %s", mAdKey);
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialClicked();
            }

            @Override
            public void onDismiss(InterstitialAd interstitialAd) {
                DebugUtil.logV(" interstitial target dismiss  ,placementId : %s", mAdKey);
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialDismissed();
            }

            @Override
            public void onVideoCompleted(InterstitialAd interstitialAd) {
                // Video completion is only logged and not forwarded.
                DebugUtil.logV(" interstitial target onVideoCompleted  ,placementId : %s", mAdKey);
            }

            @Override
            public void onDisplay(InterstitialAd interstitialAd) {
                DebugUtil.logV(" interstitial target display  ,placementId : %s", mAdKey);
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialShown();
            }
        });
    }

    @Override
    public void loadAd() {
        if (mInterstitialAd == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return;
        }

        // Loading leaves mIsLoaded unchanged until onLoad or onNoAd fires.
        mInterstitialAd.load();
    }

    @Override
    public void destroy() {
        if(null != mInterstitialAd) {
            // Clears the flag before releasing the SDK object; the field itself stays non-null.
            mIsLoaded = false;
            mInterstitialAd.destroy();
        }
    }

    /**
     * Attempts to display the interstitial ad.
     *
     * @return true: If the ad was loaded and has been asked to show.
     * false: otherwise.
     */
    @Override
    public boolean showAd() {
        if (mInterstitialAd == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return false;
        }

        if (!mIsLoaded) {
            DebugUtil.logV(TAG, "mInterstitialAd is not ready,wait for a moment");
            return false;
        }

        mInterstitialAd.show();
        // Cleared right after asking the SDK to show, so a second showAd returns false until
        // another load reaches onLoad.
        mIsLoaded = false;
        return true;
    }

    /**
     * Whether the interstitial AD has been completely obtained and can be displayed.
     *
     * @return true: Completely obtained, can be displayed.
     * false: otherwise.
     */
    @Override
    public boolean isLoaded() {
        if (mInterstitialAd == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return false;
        }

        // Answers from the local flag rather than querying the SDK.
        return mIsLoaded;
    }
}
