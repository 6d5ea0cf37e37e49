/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK): it has no ad to give, so every
 * load calls back onError with NO_FILL on the main thread, as the real SDK does when it has no fill.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
