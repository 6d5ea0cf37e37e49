/*
 * Lists the callbacks a video player calls as playback moves on. AvidManagedVideoAdSession turns
 * each one into a publishVideoEvent command named after the event; the volume callback also sends
 * the volume as data.
 */
package com.aldevio.avid.library.torrobex.video;

/**
 * The playback events of a video ad session.
 */
public interface AvidVideoPlaybackListener {
    void recordAdLoadedEvent();

    void recordAdStartedEvent();

    void recordAdVideoStartEvent();

    void recordAdImpressionEvent();

    void recordAdPausedEvent();

    void recordAdPlayingEvent();

    void recordAdSkippedEvent();

    void recordAdCompleteEvent();

    void recordAdStoppedEvent();

    void recordAdVideoFirstQuartileEvent();

    void recordAdVideoMidpointEvent();

    void recordAdVideoThirdQuartileEvent();

    void recordAdClickThruEvent();

    void recordAdVolumeChangeEvent(Integer volume);
}
