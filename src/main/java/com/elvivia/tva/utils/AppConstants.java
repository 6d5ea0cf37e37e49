/*
 * Shared constants: display strings naming layouts and screens, two integer cache timing values,
 * and a floating-point height for large discover items.
 */
package com.elvivia.tva.utils;

public interface AppConstants {

    String GRID_LAYOUT = "Video Discover Wall";
    String CAROUSAL_LAYOUT = "Video Carousal";
    String VIDEO_FULL_SCREEN = "Video Full Screen";
    String CONTENT_FEED_SCREEN = "Content Feed";
    String VIDEO_IN_FEED = "Video In Feed";

    int CACHED_TIME = 30;
    int CLEAR_VIDEO_CACHE_TIME = 2;

    float DISCOVER_ITEM_HEIGHT_LARGE = 300F;


}
