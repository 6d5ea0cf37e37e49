/*
 * Names the property keys an ad can carry and maps a string to one of them, ignoring case.
 */
package com.elderix.sdk.model.property;

import com.elderix.sdk.util.Logger;

import java.util.Locale;

public enum PropertyKey {
    INVALID,
    DISPLAY_TIME,
    TRANSITION_TIME,
    SPEED,
    SHUFFLE,
    PRESENTATION_TIME1,
    PRESENTATION_TIME2,
    PRESENTATION_TIME3,
    ENGAGE_AREA,
    DISMISS_TIME,
    NON_SKIPPABLE_TIME;

    public static PropertyKey parse(String value) {
        PropertyKey key;

        try {
            // Locale.ROOT keeps upper-casing independent of the device locale. A null or unmatched
            // name is logged and becomes INVALID.
            key = PropertyKey.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            Logger.logException(e);
            key = PropertyKey.INVALID;
        }

        return key;
    }
}
