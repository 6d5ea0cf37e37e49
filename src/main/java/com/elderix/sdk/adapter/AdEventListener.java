package com.elderix.sdk.adapter;

import com.torrobex.sdk.CECustomEventListener;

/**
 * Adds show, dismiss and complete events to the base custom event listener. A network's show
 * is its video start, its dismiss the ad's close and its completion the ad's end.
 */
public interface AdEventListener extends CECustomEventListener {

    /**
     * Called when the ad has been shown.
     */
    default void onShown() {
        onVideoStarted();
    }

    /**
     * Called when the ad has been dismissed.
     */
    default void onDismissed() {
        onAdClosed();
    }

    /**
     * Called when the ad has completed.
     */
    default void onCompleted() {
        onAdEnd();
    }

    default void onVideoStarted() {
    }

    default void onVideoPaused() {
    }

    default void onAdClosed() {
    }
}
