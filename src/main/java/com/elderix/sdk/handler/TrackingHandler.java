/*
 * Forwards a custom event by name to the hub's event tracker. A message without a name, or one
 * arriving before a tracker exists, is dropped, and missing props are sent as an empty object.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.util.ErrorReporter;

import org.json.JSONObject;

/** Custom tracking events on the hub's worker: handed to the event tracker by name. */
public class TrackingHandler implements EventHub.MessageHandler {
    private final EventHub service;

    public TrackingHandler(EventHub service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            Bundle data = message.getData();
            String name = data.getString("event_name");
            String props = data.getString("props");
            if (name != null && service.getEventTracker() != null) {
                // Malformed props throw while parsing, and the catch reports the error, so that
                // event is not sent.
                service.getEventTracker().sendCustomEvent(name, props != null ? new JSONObject(props) : new JSONObject());
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(service.getDispatcher(), t);
        }
    }
}
