/*
 * Handles a close tap. It flags the entity as closed, tells the current interstitial loader that
 * it closed, clears that loader, then finishes the screen.
 */
package com.fentalix.sdk;

import android.app.Activity;

/** Closes the interstitial screen when the ad's close button is tapped. */
public class CloseListener {
    private final Activity activity;
    private final SubmitAdEntity entity;

    public CloseListener(Activity activity, SubmitAdEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    public void onClose() {
        if (entity != null) {
            entity.hasClose = true;
        }
        // Because the holder is cleared here, a second close tap finishes the activity again but
        // skips the loader callback.
        if (InterstitialAdHolder.currentAd != null) {
            InterstitialAdHolder.currentAd.onClose();
            InterstitialAdHolder.currentAd = null;
        }
        activity.finish();
    }
}
