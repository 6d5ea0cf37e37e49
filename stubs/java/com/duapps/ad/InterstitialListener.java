/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad;

public interface InterstitialListener {
    void onAdFail(int errorCode);

    void onAdReceive();

    void onAdDismissed();

    void onAdPresent();

    void onAdClicked();
}
