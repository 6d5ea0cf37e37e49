/*
 * Lists the top-level keys of a serialized event; keyName lowercases the constant with
 * Locale.ROOT, so DEVICE_ID becomes device_id.
 */
package com.elderix.sdk.event;

import java.util.Locale;

public enum PayloadKey {
    TYPE,
    CAT,
    VERSION,
    TIME,
    DEVICE_ID,
    NT,
    PROPS,
    GEO_ID,
    CRYSTAL_ID,
    APP_VERSION,
    SDK_VERSION,
    IDFA,
    UG,
    OT,
    DEBUG,
    DEBUG_DATA,
    DEV_ENV;

    public static String keyName(PayloadKey key) {
        return key.toString().toLowerCase(Locale.ROOT);
    }
}
