/*
 * Lists the media kinds. parse reports whether a string names one of them, ignoring case, and
 * returns false instead of throwing for null or unknown text.
 */
package com.elderix.sdk.model.format;

import java.util.Locale;

public enum MediaType2 {
    VIDEO,
    IMAGE,
    WEBVIEW,
    MOTION_PICTURE;

    public static boolean parse(String strMediaType) {
        boolean parsed = false;

        try {
            MediaType2 mediaType = MediaType2.valueOf(strMediaType.toUpperCase(Locale.ROOT));
            if (mediaType != null) {
                parsed = true;
            }
        } catch (Exception e) {
            parsed = false;
        }

        return parsed;
    }
}
