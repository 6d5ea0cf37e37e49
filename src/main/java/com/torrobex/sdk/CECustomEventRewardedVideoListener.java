/*
 * Rewarded video callbacks add load, shown and dismissed events, plus a reward with currency, type
 * and amount.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

public interface CECustomEventRewardedVideoListener extends CECustomEventListener {
    void onAdLoaded(JSONObject adConfig);

    void onAdShown();

    void onAdDismissed();

    void onAdRewarded(String rewardCurrency, String rewardType, int rewardAmount);
}
