/*
 * Builds a two-level lookup from parsed JSON. The outer map is keyed by network name, and each
 * value is an EventResponseMap from event type to TriggerResponse. parse reads every top-level key
 * through EventResponseMap.parse, makes sure a "*" entry exists, and fills that entry's missing
 * impression and playback events with factory-built responses. getResponse reads only the named
 * network's entry and does not fall back to "*".
 */
package com.elderix.sdk.model.actions;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.triggerresponse.TriggerResponseFactory;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ActionMap extends HashMap<String, EventResponseMap> {
    private static final EventType[] playbackEvents = {EventType.MUTE, EventType.UNMUTE, EventType.PAUSE, EventType.RESUME, EventType.REPLAY, EventType.PROGRESS, EventType.AD_MARKER_CLICK};
    private static final EventType[] impressionEvents = {EventType.IMPRESSION, EventType.VIEWABLE_IMPRESSION, EventType.VIEW_ATTACHED};

    /**
     * Adds a default only where the map has no entry for the event, so responses from JSON are
     * kept. Impression events get createCommon(type, false) and playback events get
     * createCommon(type, true).
     */
    private static void fillDefaults(EventResponseMap eventResponseMap) {
        for (EventType type : impressionEvents) {
            if (!eventResponseMap.containsEvent(type)) {
                eventResponseMap.putResponse(type, TriggerResponseFactory.createCommon(type, false));
            }
        }

        for (EventType type : playbackEvents) {
            if (!eventResponseMap.containsEvent(type)) {
                eventResponseMap.putResponse(type, TriggerResponseFactory.createCommon(type, true));
            }
        }
    }

    public static ActionMap parse(JSONObject json) {
        ActionMap result = null;

        try {
            result = new ActionMap();

            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String network = iterator.next();
                EventResponseMap eventResponseMap = EventResponseMap.parse(json.getJSONObject(network));
                result.put(network, eventResponseMap);
            }

            // After a successful parse the "*" entry is always present, even when the JSON did not
            // name it.
            if (!result.containsKey("*")) {
                EventResponseMap defaultEventResponseMap = new EventResponseMap();
                result.put("*", defaultEventResponseMap);
            }

            fillDefaults(result.get("*"));

        } catch (Exception e) {
            Logger.logException(e);
            result = null;
        }

        return result;
    }

    public TriggerResponse getResponse(String network, EventType eventType) {
        EventResponseMap eventAction = this.get(network);

        // Returns null when the network has no entry or when its entry has no response for the
        // event.
        return eventAction != null ? eventAction.getResponse(eventType) : null;
    }
}
