/*
 * Chooses between the default display and a panoramic one.
 */
package com.elderix.sdk.model.format;

public enum DisplayMode {
    DEFAULT,
    PANORAMIC
}
