/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.List;

public abstract class NativeAd {
    /** An image of the ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    public abstract List<Image> getImages();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract void destroy();
}
