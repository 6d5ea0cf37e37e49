/*
 * Receives a banner load's outcome, either loaded or an ADError.
 */
package com.fentalix.sdk;

public interface BannerAdListener {
    void onAdLoaded();

    void onError(ADError error);
}
