package me.everything.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Small replacement for the webp-android-backport decoder (not the real library): the platform's
 * BitmapFactory reads WebP itself, so the bytes are handed to it.
 */
public class WebPDecoder {

    private static WebPDecoder sInstance;

    public static synchronized WebPDecoder getInstance() {
        if (sInstance == null) {
            sInstance = new WebPDecoder();
        }
        return sInstance;
    }

    public Bitmap decodeWebP(byte[] encoded) {
        if (encoded == null || encoded.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
    }
}
