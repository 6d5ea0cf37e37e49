/*
 * Interstitial callbacks add load with configuration JSON, plus shown and dismissed events, and
 * pass no view.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

public interface CECustomEventInterstitialListener extends CECustomEventListener {
    void onAdLoaded(JSONObject adConfig);

    void onAdDismissed();

    void onAdShown();
}
