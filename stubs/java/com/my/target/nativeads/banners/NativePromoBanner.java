/*
 * Stand-in for the myTarget SDK (not the real SDK): it has no ad to give, so every load calls back
 * onNoAd("No ad") on the main thread, as the real SDK does when no ad fills.
 */
package com.my.target.nativeads.banners;

/** The content of a loaded native ad; never handed out by this stand-in. */
public abstract class NativePromoBanner {
    /** An image of the ad. */
    public abstract static class Image {
        public abstract String getUrl();
    }

    public abstract Image getIcon();

    public abstract Image getImage();

    public abstract String getTitle();

    public abstract String getCtaText();

    public abstract String getDescription();
}
