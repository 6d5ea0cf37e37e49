package com.elderix.sdk.model.type;

import com.elderix.sdk.model.format.AdFormat;

/** Questions about an ad's format that the video views ask. */
public class AdTypeUtils {

    /** Image ads and video ads that end on an end card fill the whole configured area. */
    public static boolean isImageOrEndCard(AdFormat format) {
        return format != null && (format.name().contains("IMAGE") || format.name().contains("ENDCARD"));
    }
}
