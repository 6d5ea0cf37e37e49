package com.elderix.sdk.adapter;

import com.torrobex.sdk.CECustomEventListener;

/**
 * Adds show, dismiss and complete events to the base custom event listener.
 */
public interface AdEventListener extends CECustomEventListener {

    /**
     * Called when the ad has been shown.
     */
    public void onShown();

    /**
     * Called when the ad has been dismissed.
     */
    public void onDismissed();

    /**
     * Called when the ad has completed.
     */
    public void onCompleted();

}
