/*
 * Decodes each message's "type" ordinal and maps four SDK lifecycle types to calls on the hub.
 * Other types are only logged at debug level. Every failure, including malformed "props" JSON for
 * traffic, goes to the error reporter through the hub's dispatcher, so the worker keeps running.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's own events on the hub's worker: at start it runs the config update when one is due,
 * at shut-down it stops the hub, and it hands the download traffic to the event tracker.
 */
public class SdkHandler implements EventHub.MessageHandler {
    private final EventHub service;
    private final AdContext settings;
    private final ExecutorService executor;

    public SdkHandler(EventHub service, AdContext settings, ExecutorService executor) {
        this.service = service;
        this.settings = settings;
        this.executor = executor;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            Bundle data = message.getData();
            // An absent "type" reads as 0, and an ordinal outside the enum throws, which the catch
            // reports.
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
            switch (type) {
                case SDK_INIT:
                    // Resuming happens before startTracking, and only when a forced update is
                    // pending or the hub is paused; otherwise tracking starts directly.
                    if (settings.isForceUpdatePending() || service.isPaused()) {
                        service.onResume();
                    }
                    service.startTracking();
                    break;
                case SDK_FINI:
                    service.stopTracking();
                    break;
                case SDK_SHUT_DOWN:
                    service.markShutDown();
                    break;
                case SDK_DOWNLOAD_TRAFFIC:
                    String props = data.getString("props");
                    // Traffic without props, or sent before an event tracker exists, is dropped;
                    // new JSONObject throws on bad JSON, which the catch reports.
                    if (props != null && service.getEventTracker() != null) {
                        service.getEventTracker().sendTraffic(new JSONObject(props));
                    }
                    break;
                default:
                    Logger.debug("SdkHandler ignores %s", type);
                    break;
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(service.getDispatcher(), t);
        }
    }
}
