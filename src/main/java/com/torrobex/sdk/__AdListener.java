/*
 * Callbacks an ad controller makes without an ad argument. NativeAd adapts them to AdListener and
 * drops onAdDismiss.
 */
package com.torrobex.sdk;

/**
 * The callbacks an ad controller makes; the public ad classes turn them into their listener's
 * calls.
 */
public interface __AdListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoProgress(int progress, int total);

    void onVideoEnd();

    void onAdDismiss();
}
