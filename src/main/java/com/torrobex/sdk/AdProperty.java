/*
 * String keys that name ad display and playback options, such as silent start, autoplay, volume
 * control, repeat, and hiding the countdown, Wi-Fi tag, icon, speaker and skip elements. Each
 * value equals its constant's name.
 */
package com.torrobex.sdk;

public class AdProperty {
    public static final String SILENT_START     = "SILENT_START";
    public static final String AUTO_PLAY        = "AUTO_PLAY";
    public static final String AUTO_CONTROL_VOLUME = "AUTO_CONTROL_VOLUME";
    public static final String VIDEO_AUTO_REPEAT = "VIDEO_AUTO_REPEAT";
    public static final String HIDE_COUNTDOWN   = "HIDE_COUNTDOWN";
    public static final String HIDE_WIFITAG     = "HIDE_WIFITAG";
    public static final String HIDE_AD_ICON     = "HIDE_AD_ICON";
    public static final String HIDE_SPEAKER     = "HIDE_SPEAKER";
    /**
     * Unlike the keys above, this one and the next are not final, so they can be reassigned at run
     * time.
     */
    public static String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";
    public static String HIDE_AD_COUNT_VIEW = "HIDE_AD_COUNT_VIEW";
}
