/*
 * Callbacks common to all the listeners here: impression, click, playback start, progress and end,
 * mute changes, and failure.
 */
package com.torrobex.sdk;

public interface CECustomEventListener {
    public void onAdImpression();
    public void onAdClicked();
    public void onAdStart();
    public void onAdProgress(long progress, long duration);
    public void onAdEnd();
    public void onAdUnmute();
    public void onAdMute();
    public void onAdFailed(CustomEventError error);
}
