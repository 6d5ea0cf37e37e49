/*
 * Caches screen size, tablet class and the video decoders in static fields, so every reader sees
 * what the last initialize() found. initialize reads the display metrics and configuration, then
 * walks the codec list once to collect decoder types and the top H.264 bitrate. The getters only
 * return the stored values.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TreeSet;

/**
 * The device's screen and video decoding, read once by initialize(); until then the sizes and the
 * bitrate limit are -1.
 */
public class DeviceInfo2 {
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    private static boolean tablet = false;
    private static int videoBitrateLimit = -1;
    private static String codecProfiles = "";

    public static synchronized void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Storing the shorter and the longer side keeps the values the same in either orientation:
        // 1080x2400 and 2400x1080 both give width 1080 and height 2400.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        Configuration configuration = context.getResources().getConfiguration();
        // Uses the usual 600dp smallest-width boundary for tablets.
        tablet = configuration.smallestScreenWidthDp >= 600;

        int bitrate = 0;
        TreeSet<String> decoders = new TreeSet<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Only decoders count; encoders are skipped.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.startsWith("video/")) {
                    continue;
                }
                // The TreeSet drops duplicates and sorts the names, so "video/avc" reported by two
                // codecs appears once, as "avc".
                decoders.add(type.substring("video/".length()));
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video != null) {
                        // The range's upper end is in bit/s, and dividing by 1000 gives kbit/s:
                        // 40000000 becomes 40000. The highest value across all AVC decoders is
                        // kept.
                        bitrate = Math.max(bitrate, video.getBitrateRange().getUpper() / 1000);
                    }
                }
            }
        }
        codecProfiles = android.text.TextUtils.join(",", decoders);
        // Stays 0 when no AVC decoder reports video capabilities, which makes isVideoSupported
        // false.
        videoBitrateLimit = bitrate;
    }

    /** The shorter side of the screen in pixels. */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /** The longer side of the screen in pixels. */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isTablet() {
        return tablet;
    }

    /** The highest H.264 decoding bitrate in kbit/s; 0 without such a decoder, -1 before initialize. */
    public static int getVideoBitrateLimit() {
        return videoBitrateLimit;
    }

    public static boolean isVideoSupported() {
        // True only after initialize found an AVC decoder with a positive bitrate; before
        // initialize the value is -1, so this is false.
        return videoBitrateLimit > 0;
    }

    /** The video formats the device decodes, e.g. "avc,hevc,vp8,vp9". */
    public static String getCodecProfiles() {
        return codecProfiles;
    }

    /** Names the device for layouts: maker and model. */
    public static String getDeviceKey() {
        // Lower-cases with a fixed locale and turns spaces into underscores: maker "Maker" and
        // model "Tab 10" give "maker_tab_10".
        return (Build.MANUFACTURER + "_" + Build.MODEL).toLowerCase(Locale.US).replace(' ', '_');
    }
}
