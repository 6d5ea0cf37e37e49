/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
