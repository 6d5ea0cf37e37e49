/*
 * Holds one of four banner size keys and converts it to the matching banner size of the Google
 * Mobile Ads library or the Facebook Audience Network library. The private constructor makes the
 * four constants the only instances. Both converters switch on the same key. Only the smart key on
 * the Facebook side depends on the device, since it reads the display height through the given
 * context.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.WindowManager;

public class AdSize {
    public static final AdSize BANNER_SMALL = new AdSize("height_small");
    public static final AdSize BANNER_MEDIUM = new AdSize("height_medium");
    public static final AdSize BANNER_LARGE = new AdSize("height_large");
    public static final AdSize BANNER_SMART = new AdSize("height_smart");
    /**
     * One of the four keys that AdView's XML constructor also recognises; any other value would
     * make both converters return null.
     */
    private String mSize;

    private AdSize(String size) {
        mSize = size;
    }

    com.google.android.gms.ads.AdSize toGoogleSize() {
        com.google.android.gms.ads.AdSize adSize = null;
        switch (mSize) {
            case "height_small":
                adSize = com.google.android.gms.ads.AdSize.BANNER;
                break;
            case "height_medium":
                adSize = com.google.android.gms.ads.AdSize.LARGE_BANNER;
                break;
            case "height_large":
                adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                break;
            case "height_smart":
                adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
                break;
            default:
        }
        return adSize;
    }

    com.facebook.ads.AdSize toFacebookSize(Context context) {
        com.facebook.ads.AdSize adSize = null;
        switch (mSize) {
            case "height_small":
                adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                break;
            case "height_medium":
                adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                break;
            case "height_large":
                adSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
                break;
            case "height_smart":
                // The smart size picks by the display's current height in pixels: a
                // 1280-pixel-high display gets the 90-high banner, and a display 720 or less high
                // gets the 50-high banner.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                if (height <= 720) {
                    adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                } else {
                    adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                }
                break;
            default:
        }
        return adSize;
    }
}
