/*
 * Stand-in for the MoPub SDK (not the real SDK): it has no ad to give, so every request calls back
 * its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.mopub.nativeads;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class GooglePlayServicesNative {

    /** Never handed out by this stand-in, which serves no native ads. */
    public abstract static class GooglePlayServicesNativeAd extends BaseNativeAd {
        public abstract NativeContentAd getContentAd();

        public abstract NativeAppInstallAd getAppInstallAd();

        public abstract boolean isNativeContentAd();

        public abstract boolean isNativeAppInstallAd();

        public abstract String getIconImageUrl();

        public abstract String getMainImageUrl();

        public abstract String getTitle();

        public abstract String getCallToAction();

        public abstract String getText();
    }
}
