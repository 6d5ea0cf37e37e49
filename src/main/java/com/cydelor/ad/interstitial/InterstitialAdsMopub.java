/*
 * Adapts a MoPub interstitial to BaseInterstitialAd. The constructor creates the MoPubInterstitial
 * for the given Activity and ad unit key and attaches a listener that relays each MoPub callback
 * to mAdListener, logging and dropping it when no listener is set. Readiness is never cached here;
 * showAd and isLoaded both ask MoPub's isReady directly. A MoPub shown event is relayed as both
 * onInterstitialShown and onAdImpression.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Interstitial ads of mopub.
 */
public class InterstitialAdsMopub extends BaseInterstitialAd {
    private final static String TAG = "InterstitialAdsMopub";

    /**
     * Each public method checks this for null and returns early, with false from the boolean ones.
     */
    MoPubInterstitial moPubInterstitial;

    public InterstitialAdsMopub(Activity activity, String adKey) {
        super(activity, adKey);

        moPubInterstitial = new MoPubInterstitial(activity, adKey);
        bindingListener();
    }

    /**
     * loadAd calls this again only when MoPub reports that no listener is attached.
     */
    private void bindingListener() {
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                // mAdListener is read when each event fires, not when the relay is bound, so a
                // listener set after construction still gets events; events arriving while it is
                // null are logged and dropped.
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                // The MoPub error code is passed on as its toString text.
                mAdListener.onInterstitialFailed(moPubErrorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialShown();
                // One MoPub shown event yields both callbacks, shown first and then impression.
                mAdListener.onAdImpression();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                if (mAdListener == null) {
                    DebugUtil.logV(TAG, "mAdListener == null");
                    return;
                }

                mAdListener.onInterstitialDismissed();
            }
        });
    }

    @Override
    public void loadAd() {
        if (moPubInterstitial == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return;
        }

        if (moPubInterstitial.getInterstitialAdListener() == null) {
            bindingListener();
        }

        // Asynchronous; the result comes back through onInterstitialLoaded or
        // onInterstitialFailed.
        moPubInterstitial.load();
    }

    @Override
    public void destroy() {
        if (moPubInterstitial == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return;
        }

        moPubInterstitial.destroy();
    }

    /**
     * Attempts to display the interstitial ad.
     *
     * @return the result of showing the ad if it is ready,
     * false: otherwise.
     */
    @Override
    public boolean showAd() {
        if (moPubInterstitial == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return false;
        }

        // Readiness comes from MoPub itself, the same test isLoaded uses, so no local flag needs
        // resetting after a show.
        if (!moPubInterstitial.isReady()) {
            DebugUtil.logV(TAG, "mInterstitialAd is not ready,wait for a moment");
            return false;
        }

        return moPubInterstitial.show();
    }

    /**
     * Whether the interstitial AD has been completely obtained and can be displayed.
     *
     * @return true: Completely obtained, can be displayed.
     * false: otherwise.
     */
    @Override
    public boolean isLoaded() {
        if (moPubInterstitial == null) {
            DebugUtil.logV(TAG, "mInterstitialAd == null");
            return false;
        }

        return moPubInterstitial.isReady();
    }
}
