/*
 * Stand-in for the MoPub SDK (not the real SDK): it has no ad to give, so every request calls back
 * its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.mopub.nativeads;

/** Never handed out by this stand-in, which serves no native ads. */
public abstract class StaticNativeAd extends BaseNativeAd {
    public abstract String getIconImageUrl();

    public abstract String getMainImageUrl();

    public abstract String getTitle();

    public abstract String getCallToAction();

    public abstract String getText();

    public abstract String getPrivacyInformationIconClickThroughUrl();

    public abstract String getPrivacyInformationIconImageUrl();
}
