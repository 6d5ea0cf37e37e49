/*
 * Enumerates ad formats in splash, card and native families and classifies them. Most checks test
 * the constant's name for a prefix or substring, so the name of a new constant decides which
 * checks it passes. parse maps text to a constant, and isDisplayable judges a loaded ad by its
 * format and video size.
 */
package com.elderix.sdk.model.format;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.util.Logger;

import java.util.Locale;

public enum AdFormat {
    UNKNOWN,
    SPLASH2_VIDEO_GENERAL,
    SPLASH2_VIDEO_VAST,
    SPLASH2_VIDEO_VPAID,
    SPLASH2_WEBVIEW,
    SPLASH2_VIDEO_ENDCARD,
    SPLASH2_VIDEO_VPAID_ENDCARD,
    SPLASH2_IMAGE_GENERAL_L,
    SPLASH2_IMAGE_GENERAL_P,
    SPLASH2_CUSTOM,
    CARD_VIDEO_GENERAL,
    CARD_VIDEO_POSTER,
    CARD_VIDEO_VAST,
    CARD_VIDEO_VPAID,
    CARD_ANIMATION_GENERAL,
    CARD_ANIMATION_POSTER,
    CARD_IMAGE_GENERAL,
    CARD_IMAGE_POSTER,
    CARD_CUSTOM,
    NATIVE_VIDEO,
    NATIVE_VIDEO_VPAID,
    NATIVE_IMAGE,
    NATIVE_ANIMATION,
    NATIVE_CUSTOM;

    /**
     * Matching ignores case because the input is upper-cased with Locale.ROOT. Unknown text gives
     * UNKNOWN and logs a warning instead of throwing.
     */
    public static AdFormat parse(String value) {
        AdFormat adFormat;

        try {
            adFormat = AdFormat.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            adFormat = AdFormat.UNKNOWN;
            Logger.warn("Un-support ad format: %s", value.toUpperCase());
        }

        return adFormat;
    }

    /**
     * Tests only the name prefix, so every SPLASH2_ constant passes and no card or native constant
     * does.
     */
    public static boolean isSplash2(AdFormat adFormat) {
        return adFormat.toString().startsWith("SPLASH2");
    }

    public static boolean isImageOrEndCard(AdFormat adFormat) {
        switch (adFormat) {
            case SPLASH2_VIDEO_ENDCARD:
            case SPLASH2_VIDEO_VPAID_ENDCARD:
            case SPLASH2_IMAGE_GENERAL_P:
            case SPLASH2_IMAGE_GENERAL_L:
                return true;
            default:
        return false;
    }
    }

    /**
     * When the ad has a video asset, only the video's size counts: width 1080 by height 1920
     * passes, a square passes, and 1920 by 1080 fails. Without a video asset, only
     * SPLASH2_IMAGE_GENERAL_L is rejected.
     */
    public static boolean isDisplayable(Ad2 mediaSourcePool) {
        boolean displayable = true;
        AdFormat adFormat = mediaSourcePool.getAdFormat();

        if (mediaSourcePool.hasAsset(AssetSlot.VIDEO)) {
            VideoAsset videoSource = (VideoAsset)mediaSourcePool.getAsset(AssetSlot.VIDEO);
            int height = videoSource.getHeight();
            int width = videoSource.getWidth();
            if (width > height) {
                displayable = false;
            }
        }
        else {
            if (adFormat == AdFormat.SPLASH2_IMAGE_GENERAL_L) {
                displayable = false;
            }
        }

        return displayable;
    }

    /**
     * Tests for a substring anywhere in the name, so SPLASH2_VIDEO_ENDCARD and NATIVE_VIDEO_VPAID
     * count as video while CARD_ANIMATION_POSTER does not.
     */
    public static boolean isVideo(AdFormat adFormat) {
        String value = adFormat.toString();

        return value.contains("VIDEO");
    }

    public static boolean isPanoramic(AdFormat adFormat) {
        String value = adFormat.toString();

        return value.contains("PANORAMIC");
    }

    public static boolean isVpaid(AdFormat adFormat) {
        switch (adFormat) {
            case CARD_VIDEO_VPAID:
            case NATIVE_VIDEO_VPAID:
                return true;
        }
        return false;
    }

    public static boolean isSplashEndCard(AdFormat adFormat) {
        switch (adFormat) {
            case SPLASH2_VIDEO_ENDCARD:
            case SPLASH2_VIDEO_VPAID_ENDCARD:
                return true;
        }
        return false;
    }
}
