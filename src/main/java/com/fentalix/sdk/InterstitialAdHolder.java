/*
 * Static slots shared by a loader's show and the close path; onClose clears the view and
 * CloseListener clears the loader.
 */
package com.fentalix.sdk;

import android.view.View;

/** The interstitial that InterstitialActivity shows: its loader and its ad view. */
final class InterstitialAdHolder {
    static InterstitialAdLoader currentAd;
    static View adView;

    private InterstitialAdHolder() {
    }

    static View getAdView() {
        return adView;
    }
}
