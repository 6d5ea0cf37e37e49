/*
 * Adds and strips resize suffixes on image URLs. A URL is rewritten only when it contains one of
 * the HOSTS and does not already end in a known suffix. A width becomes a percentage step through
 * getSize and is appended as "_s<size>.webp"; a fixed crop uses a Scale and a chosen Type.
 * resizeSuffix serves both the check and the stripping, and tries every Type with every SIZE and
 * Scale.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resized image URLs of the image servers (HOSTS): the server answers "<original>_s<size>.<type>"
 * (size in percent of the original, by the width asked for) and "<original>_c<w>_<h>.<type>" (a
 * centre crop of w x h). URLs of other hosts are answered unchanged.
 */
public class BitmapServerUtil {
    /**
     * Must list every value getSize can return, or URLs resized at that step would not be
     * recognised by resizeSuffix.
     */
    private static final int[] SIZE = {10, 20, 25, 50, 75, 100};
    private static final String[] HOSTS = {
            "img-a.cdnhost.example",
            "img-b.cdnhost.example",
            "img-c.cdnhost.example"
    };

    public enum Scale {
        C_100_100("c100_100"),
        C_300_300("c300_300"),
        C_640_640("c640_640");

        private final String value;

        Scale(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Type {
        JPG("jpg"),
        PNG("png"),
        WEBP("webp");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Resized for the screen width of the context. */
    public static String getResizeBitmapUri(String input, Context context) {
        return getResizeBitmapUri(input, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getResizeBitmapUri(String input, int width) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // An already-resized URL is returned as it is, so a suffix is never appended twice.
        if (!isServerUri(input) || isUriResized(input)) {
            return input;
        }
        // A width of 400 falls in the step up to 540, so "a.jpg" becomes "a.jpg_s75.webp".
        return input + "_s" + getSize(width) + "." + Type.WEBP.getValue();
    }

    public static String getResizeBitmapUri(String input, Scale scale, Type type) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        if (!isServerUri(input) || isUriResized(input)) {
            return input;
        }
        return input + "_" + scale.getValue() + "." + type.getValue();
    }

    /** The URL without its resize suffix. */
    public static String getOriginalBitmapUri(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String suffix = resizeSuffix(input);
        // For example, "x.png_c300_300.jpg" loses its 13-character suffix and gives back "x.png".
        return suffix == null ? input : input.substring(0, input.length() - suffix.length());
    }

    public static boolean isUriResized(String uri) {
        return uri != null && resizeSuffix(uri) != null;
    }

    private static String resizeSuffix(String uri) {
        for (Type type : Type.values()) {
            for (int size : SIZE) {
                String suffix = "_s" + size + "." + type.getValue();
                if (uri.endsWith(suffix)) {
                    return suffix;
                }
            }
            for (Scale scale : Scale.values()) {
                String suffix = "_" + scale.getValue() + "." + type.getValue();
                if (uri.endsWith(suffix)) {
                    return suffix;
                }
            }
        }
        return null;
    }

    private static boolean isServerUri(String uri) {
        for (String host : HOSTS) {
            // This is a substring test, so the host counts wherever it appears in the URL.
            if (uri.contains(host)) {
                return true;
            }
        }
        return false;
    }

    /** Width steps: up to 72 px 10 %, 144 px 20 %, 180 px 25 %, 360 px 50 %, 540 px 75 %, wider 100 %. */
    private static int getSize(int width) {
        // The bounds are inclusive: 72 px gives 10 and 73 px gives 20.
        if (width <= 72) {
            return 10;
        } else if (width <= 144) {
            return 20;
        } else if (width <= 180) {
            return 25;
        } else if (width <= 360) {
            return 50;
        } else if (width <= 540) {
            return 75;
        }
        return 100;
    }
}
