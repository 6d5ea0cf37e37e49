/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
