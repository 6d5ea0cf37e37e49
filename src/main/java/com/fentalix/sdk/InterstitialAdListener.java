/*
 * Receives an interstitial's load outcome and the closing of its screen.
 */
package com.fentalix.sdk;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onError(ADError error);

    void onAdClosed();
}
