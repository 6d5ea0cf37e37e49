package com.elderix.sdk.model.format;

import com.elderix.sdk.model.Ad2;

/** Questions about an ad's format that the view factories ask. */
public class FormatUtils {

    /** An ad shown as a still picture or animation, not as a video. */
    public static boolean isDisplayable(Ad2 ad) {
        return ad != null && ad.getFormat() != null
                && (ad.getFormat().name().contains("IMAGE") || ad.getFormat().name().contains("ANIMATION"));
    }
}
