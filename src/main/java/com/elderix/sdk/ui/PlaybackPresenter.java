/*
 * Turns playback pulses into viewport-change notifications for an ad event listener, and forwards
 * full-screen exit and mute to it. The threshold comes from the ad's video duration, or is 0 when
 * the ad has no video asset.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

public class PlaybackPresenter implements PlaybackListener {
    private AdViewFactory.AdEventListener listener = null;
    private int threshold = 0;
    private int lastSecond = -1;

    public PlaybackPresenter(int threshold, AdViewFactory.AdEventListener listener) {
        this.threshold = threshold;
        this.listener = listener;
    }

    public static PlaybackPresenter create(Ad2 ad, AdViewFactory.AdEventListener listener) {
        int seconds = 0;
        if (ad.hasAsset(AssetSlot.VIDEO)) {
            seconds = ((VideoAsset) ad.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        return new PlaybackPresenter(seconds, listener);
    }

    @Override
    public void pulse(int millis) {
        if (this.listener != null) {
            int seconds = millis / 1000;
            // Only the first pulse in each whole second is considered; 1500 and 1900 both give
            // second 1, so only 1500 can notify.
            if (this.lastSecond != seconds) {
                this.lastSecond = seconds;
                // Notifies while the threshold is at least the pulse's millis, passing both
                // values.
                if (this.threshold >= millis) {
                    this.listener.onViewportChanged(this.threshold, millis);
                }
            }
        }
    }

    @Override
    public void reset() {
        // With -1, the next pulse counts even at second 0.
        this.lastSecond = -1;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public void notifyFullScreenExit() {
        if (this.listener != null) {
            this.listener.onFullScreenExit();
        }
    }

    public void notifyMute() {
        if (this.listener != null) {
            this.listener.onMute();
        }
    }

    public void setThreshold(int seconds) {
        this.threshold = seconds;
    }
}
