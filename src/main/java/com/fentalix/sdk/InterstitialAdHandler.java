/*
 * Declares the interstitial operations: the setters configure the next loadAd, and show displays
 * whatever that load produced.
 */
package com.fentalix.sdk;

/** What InterstitialAd hands its calls on to. */
interface InterstitialAdHandler {
    void setInterstitialAdListener(InterstitialAdListener listener);

    void setAdUnitId(String adUnitId);

    void setFullScreen(boolean fullScreen);

    void loadAd(ADType type);

    void show();

    void destroy();
}
