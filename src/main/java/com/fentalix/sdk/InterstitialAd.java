/*
 * A public interstitial ad handle that forwards each call unchanged to an InterstitialAdLoader
 * built from the context and unit id.
 */
package com.fentalix.sdk;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdHandler bannerAdPoly;

    public InterstitialAd(Context context, String adUnitId) {
        bannerAdPoly = new InterstitialAdLoader(context, adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener adListener) {
        bannerAdPoly.setInterstitialAdListener(adListener);
    }

    public void setAdUnidId(String adUnidId) {
        bannerAdPoly.setAdUnitId(adUnidId);
    }

    public void setFullScreen(boolean fullScreen) {
        bannerAdPoly.setFullScreen(fullScreen);
    }


    public void loadAd() {
        // Always requests the Interstitial type, whatever setFullScreen chose; that flag is passed
        // to the loader by its own call.
        bannerAdPoly.loadAd(ADType.Interstitial);
    }

    public void show() {
        bannerAdPoly.show();
    }

    public void destroy() {
        bannerAdPoly.destroy();
    }
}
