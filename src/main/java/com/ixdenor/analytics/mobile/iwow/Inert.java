/*
 * Supplies do-nothing analytics, factory and tracker versions. start and prepare ignore their
 * arguments, the factory hands back a fresh empty tracker for native and web ads, and custom
 * trackers come from the plugin's own no-op.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

/**
 * The inert versions handed out when tracking can't be set up: they track nothing.
 */
class Inert {

    static class Analytics extends MoatAnalytics {
        @Override
        public void start(MoatOptions moatOptions, Application application) {
        }

        @Override
        public void prepareNativeDisplayTracking(String partnerKey) {
        }
    }

    static class Factory extends MoatFactory {
        @Override
        public NativeDisplayTracker createNativeDisplayTracker(View view, Map<String, String> adIds) {
            return new Tracker();
        }

        @Override
        public WebAdTracker createWebAdTracker(WebView webview) {
            return new Tracker();
        }

        @Override
        public <T> T createCustomTracker(MoatPlugin<T> plugin) {
            // Defers to the plugin for its inert form, since only the plugin can build a value of
            // type T.
            return plugin.createNoOp();
        }
    }

    static class Tracker implements NativeDisplayTracker, WebAdTracker {
        @Override
        public void startTracking() {
        }

        @Override
        public void startTracking(Activity activity) {
        }

        @Override
        public void stopTracking() {
        }
    }
}
