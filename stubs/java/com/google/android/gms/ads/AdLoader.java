/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** No native ad is served, so the ad listener hears the no-fill. */
    public void loadAd(AdRequest request) {
        NoFill.post(listener);
    }

    public static final class Builder {
        private AdListener listener;

        /**
         * The context and ad unit id are ignored here, unlike the real builder, which loads ads
         * for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener onLoaded) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener onLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
