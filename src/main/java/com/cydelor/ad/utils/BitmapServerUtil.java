/*
 * Rewrites image URLs from the listed image hosts so the server returns a scaled copy, and can
 * strip that scaling off again. getResizeBitmapUri picks a percentage from a width and a format
 * from the SDK level and the input's ending, then appends a suffix of the form "_s<size>.<type>".
 * getOriginalBitmapUri and isUriResized recognise any suffix built from SIZE and TYPE.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class BitmapServerUtil {
    /**
     * Together with SIZE these define every suffix that checkUri, isUriResized and
     * getOriginalBitmapUri look for: 3 types times 6 sizes gives 18 suffixes.
     */
    private static final String[] TYPE = {"jpg", "png", "webp"};
    private static final int[] SIZE = { 10, 20, 25, 50, 75, 100 };

    private static final String[] HOSTS = {
            "img-a.cdnhost.example",
            "img-b.cdnhost.example",
            "img-c.cdnhost.example"
    };

    public static String getResizeBitmapUri(Context context, String input) {
        int width = CommonUtil.getScreenWidth(context);
        return getResizeBitmapUri(input, width);
    }

    /**
     * Returns null for empty input. Returns the input unchanged when no type is chosen, when it
     * already carries a suffix, or when its host is not listed. Example: width 300 gives size 50,
     * so on newer SDKs a listed-host URL ending ".jpg" becomes ".jpg_s50.webp".
     */
    public static String getResizeBitmapUri(String input, int width) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String output = input;

        String type = getType(output);
        int size = getSize(width);

        if (TextUtils.isEmpty(type) || !checkSize(size)) {
            return output;
        }

        if (!checkUri(output)) {
            return output;
        }

        // At full size, a URL that already ends in the chosen type needs no suffix. One ending in
        // another type still gets "_s100.<type>" so the format changes.
        if (size == 100 && output.endsWith(type)) {
            return output;
        }
        output = output + "_s" + size + "." + type;
        return output;
    }

    /**
     * Removes the first matching suffix found, scanning sizes and then types. Input with no suffix
     * is returned as is.
     */
    public static String getOriginalBitmapUri(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String output = input;

        for (int i = 0; i < SIZE.length; i++) {
            for (int j = 0; j < TYPE.length; j++) {
                String suffix = "_s" + SIZE[i] + "." + TYPE[j];
                if (output.endsWith(suffix)) {
                    output = output.replace(suffix, "");
                    return output;
                }
            }
        }
        return output;
    }

    /**
     * Maps a pixel width to a percentage by upper bounds: 72, 144, 180, 360 and 540 give 10, 20,
     * 25, 50 and 75. Anything wider gives 100.
     */
    private static int getSize(int width) {
        int size = 100;
        if (width <= 72) {
            size = 10;
        } else if (width <= 144) {
            size = 20;
        } else if (width <= 180) {
            size = 25;
        } else if (width <= 360) {
            size = 50;
        } else if (width <= 540) {
            size = 75;
        } else {
            size = 100;
        }
        return size;
    }

    private static String getType(String input) {
        String type = null;
        // Above API level 17 every input gets webp. At 17 or below, jpg becomes webp and png stays
        // png. Any other ending gives null, which makes getResizeBitmapUri return the input
        // unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            type = "webp";
        } else {
            if (input.endsWith("jpg")) {
                type = "webp";
            } else if (input.endsWith("png")) {
                type = "png";
            }
        }
        return type;
    }

    private static boolean checkSize(int size) {
        boolean ret = true;
        if (size != 10 && size != 20 && size != 25 && size != 50
                && size != 75 && size != 100) {
            ret = false;
        }
        return ret;
    }

    /**
     * A URL qualifies only if it has no existing size suffix and contains one of HOSTS as a
     * substring.
     */
    private static boolean checkUri(String uri) {
        for (int i = 0; i < SIZE.length; i++) {
            for (int j = 0; j < TYPE.length; j++) {
                String suffix = "_s" + SIZE[i] + "." + TYPE[j];
                if (uri.endsWith(suffix)) {
                    return false;
                }
            }
        }

        boolean availableHost = false;
        for (int i = 0; i < HOSTS.length; i++) {
            if (uri.contains(HOSTS[i])) {
                availableHost = true;
                break;
            }
        }
        if (!availableHost) {
            return false;
        }

        return true;
    }

    public static boolean isUriResized(String uri) {
        for (int i = 0; i < SIZE.length; i++) {
            for (int j = 0; j < TYPE.length; j++) {
                String suffix = "_s" + SIZE[i] + "." + TYPE[j];
                if (uri.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
