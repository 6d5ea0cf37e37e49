/*
 * Carries a numeric code and message for ad failures, with shared instances for common cases;
 * toString renders NO_FILL as Ad Error: 1: No fill.
 */
package com.cydelor.ad;

import java.util.Locale;

public class AdError {

    public static AdError NO_FILL = new AdError(1, "No fill.");
    public static AdError CONFIG_ERROR = new AdError(2, "Ad Config error.");
    public static AdError UNKNOWN_TYPE_OR_OFF = new AdError(3, "Unknown AD channelId or ad off.");
    public static AdError AD_KEY_IS_WRONG = new AdError(3, "AdvertiseKey is wrong.");

    private int mCode = -1;
    private String mMsg = "Unknown";

    public AdError(int code, String message) {
        this.mCode = code;
        this.mMsg = message;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Ad Error: %d: %s", mCode, mMsg);
    }
}
