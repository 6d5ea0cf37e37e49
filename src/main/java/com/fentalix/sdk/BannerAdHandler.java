/*
 * Declares the banner operations: set the listener and ad unit, load, and destroy.
 */
package com.fentalix.sdk;

/** What BannerView hands its calls on to. */
interface BannerAdHandler {
    void setBannerAdListener(BannerAdListener listener);

    void setAdUnitId(String adUnitId);

    void loadAd();

    void destroy();
}
