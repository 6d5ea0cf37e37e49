/*
 * Lists every event kind the tracker can send and converts between enum constants and their
 * lowercase wire names.
 */
package com.elderix.sdk.event;

import java.util.Locale;

public enum EventType {
    UNKNOWN,
    REGISTER,
    UPGRADE,
    OPEN,
    CLOSE,
    BACKGROUND_FETCH,
    ERROR,
    TRAFFIC,
    BLOCK,
    FETCH,
    IMPRESSION,
    VIEWABLE_IMPRESSION,
    CLICK,
    VIDEO_VIEW,
    REMOVE,
    AD_ERROR,
    VIEW_ATTACHED,
    AD_MARKER_CLICK,
    CUSTOM_EVENT_IMPRESSION,
    LOADED,
    MUTE,
    UNMUTE,
    REPLAY,
    PAUSE,
    RESUME,
    STOPPED,
    CLICK_TRACKING,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    SKIP,
    REWIND,
    PROGRESS,
    AD_REQUEST,
    PRELOAD,
    APP_REQUEST,
    CREATIVE_IMPRESSION;

    /**
     * Matching ignores case. A null name or one matching no constant yields UNKNOWN, since both
     * failures are caught.
     */
    public static EventType fromName(String name) {
        EventType type;
        try {
            type = EventType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            type = EventType.UNKNOWN;
        }
        return type;
    }

    /**
     * Lowercases with Locale.ROOT, so the result does not change with the device locale.
     */
    public static String toWireName(EventType type) {
        return type.toString().toLowerCase(Locale.ROOT);
    }
}
