/*
 * Is the public face of one video session. It owns an InternalAvidAdSession and turns player
 * callbacks, view registration and script injection into calls on it. Playback events become
 * bridge commands through AvidCommand.publishVideoEvent and reach the internal session's publish,
 * which drops them once the session has ended. The deferred listener calls markReady, which is
 * what turns a deferred session ready.
 */
package com.aldevio.avid.library.torrobex.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.aldevio.avid.library.torrobex.deferred.AvidDeferredAdSessionListener;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.video.AvidVideoPlaybackListener;

/**
 * A measurement session for a native video ad: the player reports its playback events to it.
 */
public class AvidManagedVideoAdSession {
    /**
     * Created in the constructor, which also puts it in the registry. Every method here forwards
     * to it.
     */
    private final InternalAvidAdSession session;
    private final AvidVideoPlaybackListener playbackListener = new PlaybackListener();
    private final AvidDeferredAdSessionListener deferredListener = new AvidDeferredAdSessionListener() {
        @Override
        public void recordReadyEvent() {
            // Sets the ready flag and publishes the ready command. Calling it again publishes the
            // command again, since nothing checks the earlier state.
            session.markReady();
        }
    };

    /**
     * Package-private, so outside code opens sessions through AvidAdSessionManager.
     */
    AvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        this.session = new InternalAvidAdSession(context, sessionContext);
    }

    public String getAvidAdSessionId() {
        return session.getAvidAdSessionId();
    }

    public InternalAvidAdSession getInternalAvidAdSession() {
        return session;
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return playbackListener;
    }

    public AvidDeferredAdSessionListener getAvidDeferredAdSessionListener() {
        return deferredListener;
    }

    public void registerAdView(View view, Activity activity) {
        // Replaces any earlier ad view. The internal session holds it weakly.
        session.registerAdView(view);
    }

    public void unregisterAdView(View view) {
        // Clears the ad view only when this exact object is the one held.
        session.unregisterAdView(view);
    }

    public void registerFriendlyObstruction(View view) {
        session.registerFriendlyObstruction(view);
    }

    public void injectJavaScriptResource(String url) {
        // The URL becomes a quoted JavaScript string through JSONObject.quote inside the bridge
        // call.
        session.publish(AvidCommand.injectJavaScriptResource(url));
    }

    public void endSession() {
        session.endSession();
    }

    private class PlaybackListener implements AvidVideoPlaybackListener {
        private void publish(String event) {
            // Plain events carry no data, so the command holds only the quoted event name.
            session.publish(AvidCommand.publishVideoEvent(event, null));
        }

        @Override public void recordAdLoadedEvent() { publish("AdLoaded"); }
        @Override public void recordAdStartedEvent() { publish("AdStarted"); }
        @Override public void recordAdVideoStartEvent() { publish("AdVideoStart"); }
        @Override public void recordAdImpressionEvent() { publish("AdImpression"); }
        @Override public void recordAdPausedEvent() { publish("AdPaused"); }
        @Override public void recordAdPlayingEvent() { publish("AdPlaying"); }
        @Override public void recordAdSkippedEvent() { publish("AdSkipped"); }
        /**
         * The complete callback publishes the name AdVideoComplete, not AdComplete.
         */
        @Override public void recordAdCompleteEvent() { publish("AdVideoComplete"); }
        @Override public void recordAdStoppedEvent() { publish("AdStopped"); }
        @Override public void recordAdVideoFirstQuartileEvent() { publish("AdVideoFirstQuartile"); }
        @Override public void recordAdVideoMidpointEvent() { publish("AdVideoMidpoint"); }
        @Override public void recordAdVideoThirdQuartileEvent() { publish("AdVideoThirdQuartile"); }
        @Override public void recordAdClickThruEvent() { publish("AdClickThru"); }

        @Override
        public void recordAdVolumeChangeEvent(Integer volume) {
            try {
                // Sends the volume as a JSON object after the event name. For example, volume 40
                // gives publishVideoEvent("AdVolumeChange",{"volume":40}).
                session.publish(AvidCommand.publishVideoEvent("AdVolumeChange",
                        new org.json.JSONObject().put("volume", volume)));
            } catch (org.json.JSONException e) {
                // If building the object fails, the event still goes out, just without the volume.
                publish("AdVolumeChange");
            }
        }
    }
}
