/*
 * Names the video events a tracker reports. Each constant maps to the string that toString returns
 * and that MoatAdEvent writes as the event type.
 */
package com.ixdenor.analytics.mobile.iwow;

/**
 * The video events a tracker reports.
 */
public enum MoatAdEventType {
    AD_EVT_FIRST_QUARTILE("AdVideoFirstQuartile"),
    AD_EVT_MID_POINT("AdVideoMidpoint"),
    AD_EVT_THIRD_QUARTILE("AdVideoThirdQuartile"),
    AD_EVT_COMPLETE("AdVideoComplete"),
    AD_EVT_PAUSED("AdPaused"),
    AD_EVT_PLAYING("AdPlaying"),
    AD_EVT_START("AdVideoStart"),
    AD_EVT_STOPPED("AdStopped"),
    AD_EVT_VOLUME_CHANGE("AdVolumeChange");

    private final String value;

    MoatAdEventType(String value) {
        this.value = value;
    }

    /**
     * Returns the wire name, not the constant name, so valueOf cannot turn this string back into a
     * constant.
     */
    @Override
    public String toString() {
        return value;
    }
}
