package com.ixdenor.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

/**
 * Raw MoatPlugin, so create() and createNoOp() return Object; callers needing the typed tracker use
 * createTracker() or createNoOpTracker().
 */
public class ReactiveVideoTrackerPlugin implements MoatPlugin {
    private final String trackerId;

    public ReactiveVideoTrackerPlugin(String trackerId) {
        this.trackerId = trackerId;
    }

    @Override
    public Object create() {
        return createTracker();
    }

    @Override
    public Object createNoOp() {
        return createNoOpTracker();
    }

    /**
     * TrackerSelector.select receives a supplier of the real tracker built with this plugin's id,
     * plus a VideoTracker.InertTracker fallback.
     */
    public ReactiveVideoTracker createTracker() {
        return TrackerSelector.select(
                new TrackerSelector.Supplier<ReactiveVideoTracker>() {
                    @Override
                    public com.ixdenor.analytics.mobile.iwow.a.b.Optional<ReactiveVideoTracker> get() {
                        return com.ixdenor.analytics.mobile.iwow.a.b.Optional.of(new VideoTracker(ReactiveVideoTrackerPlugin.this.trackerId));
                    }
                },
                new VideoTracker.InertTracker());
    }
    /**
     * Returns the inert tracker below, whose methods do nothing and whose trackVideoAd always
     * returns false.
     */
    public ReactiveVideoTracker createNoOpTracker() {
        return new InertTracker();
    }

    static class InertTracker implements ReactiveVideoTracker {
        @Override
        public void dispatchEvent(final MoatAdEvent event) {
        }

        @Override
        public void setPlayerVolume(final Double volume) {
        }

        @Override
        public boolean trackVideoAd(Map<String, String> adIds, Integer duration,
                                       View adView) {
            return false;
        }

        @Override
        public void stopTracking() {

        }
    }

}
