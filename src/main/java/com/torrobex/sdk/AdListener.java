/*
 * Callbacks an app receives for a native ad, each passing the ad back. Video progress also gives
 * the position and the total.
 */
package com.torrobex.sdk;

/**
 * What an app hears about its native ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onAdMute(Ad ad);

    void onAdUnmute(Ad ad);

    void onVideoStart(Ad ad);

    void onVideoProgress(Ad ad, int progress, int total);

    void onVideoEnd(Ad ad);
}
