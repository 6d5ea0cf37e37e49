/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
