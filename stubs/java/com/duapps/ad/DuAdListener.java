/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad;

public interface DuAdListener {
    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
