/*
 * Hands out live trackers only while TrackingState reports tracking on, and inert ones otherwise.
 * The check happens only at creation, so a tracker made while tracking was on keeps working after
 * tracking is switched off.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

/**
 * Builds the trackers while tracking is on; display tracking needs the partner key that
 * MoatAnalytics was prepared with.
 */
class MoatFactoryImpl extends MoatFactory {

    @Override
    public NativeDisplayTracker createNativeDisplayTracker(View view, Map<String, String> adIds) {
        // Native display tracking also needs a partner key; without one it falls back to inert
        // even while tracking is on.
        if (!TrackingState.getInstance().isTrackingEnabled() || MoatAnalyticsImpl.getPartnerKey() == null) {
            return new Inert.Tracker();
        }
        return new ViewTracker(MoatAnalyticsImpl.getPartnerKey(), view, adIds);
    }

    @Override
    public WebAdTracker createWebAdTracker(WebView webview) {
        if (!TrackingState.getInstance().isTrackingEnabled()) {
            return new Inert.Tracker();
        }
        // Web trackers use the fixed key webview and no ad ids, so they do not need a partner key.
        return new ViewTracker("webview", webview, null);
    }

    @Override
    public <T> T createCustomTracker(MoatPlugin<T> plugin) {
        return TrackingState.getInstance().isTrackingEnabled() ? plugin.create() : plugin.createNoOp();
    }

    /**
     * Records no player, so the type argument is Void; each instance tracks the view and ids it
     * was given at construction.
     */
    static class ViewTracker extends BaseTracker<Void> implements NativeDisplayTracker, WebAdTracker {
        private final View view;
        private final Map<String, String> adIds;

        ViewTracker(String adKey, View view, Map<String, String> adIds) {
            super(adKey);
            this.view = view;
            this.adIds = adIds;
        }

        @Override
        public void startTracking() {
            // The boolean result is discarded, so a second start or a null view fails without
            // notice.
            track(adIds, null, view);
        }

        @Override
        @Deprecated
        public void startTracking(Activity activity) {
            // Ignores the activity and starts tracking just as the no-argument form does.
            startTracking();
        }

        @Override
        public void stopTracking() {
            stop();
        }
    }
}
