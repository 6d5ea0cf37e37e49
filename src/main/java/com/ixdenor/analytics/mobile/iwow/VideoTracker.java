/*
 * Tracks one video ad. trackVideoAd starts it with the duration as the player value, dispatchEvent
 * fills a missing volume from the last known one and forwards the event, and setPlayerVolume
 * reports only real changes. Every path goes through BaseTracker, so events before start or after
 * stop are dropped.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

/**
 * The video tracker that the player feeds: it reports the events and volume changes it is given,
 * for an ad of the duration handed to it when tracking starts.
 */
class VideoTracker extends BaseTracker<Integer> implements ReactiveVideoTracker {
    /**
     * Starts at full volume, so a first setPlayerVolume of 1.0 reports nothing.
     */
    private Double volume = MoatAdEvent.VOLUME_UNMUTED;

    VideoTracker(String trackerId) {
        super(trackerId);
    }

    @Override
    public void dispatchEvent(MoatAdEvent moatAdEvent) {
        if (moatAdEvent.volume.isNaN()) {
            // Writes into the caller's event, so an event object that is reused keeps this volume.
            moatAdEvent.volume = volume;
        }
        track(moatAdEvent);
    }

    @Override
    public void setPlayerVolume(Double volume) {
        // Double.equals compares values, so 0.5 followed by 0.5 reports only once.
        if (!volume.equals(this.volume)) {
            this.volume = volume;
            // The volume is stored even before start, so later events pick it up although this
            // change event itself was dropped.
            track(new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, MoatAdEvent.UNSET_PLAYHEAD, volume));
        }
    }

    @Override
    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View videoView) {
        // The duration becomes the player value; returns false if tracking has already started or
        // the view is null.
        return track(adIds, duration, videoView);
    }

    @Override
    public void stopTracking() {
        stop();
    }

    /**
     * The tracker handed out while tracking is off: it reports nothing.
     */
    static class InertTracker implements ReactiveVideoTracker {
        @Override
        public void dispatchEvent(MoatAdEvent moatAdEvent) {
        }

        @Override
        public void setPlayerVolume(Double volume) {
        }

        @Override
        public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View videoView) {
            return false;
        }

        @Override
        public void stopTracking() {
        }
    }
}
