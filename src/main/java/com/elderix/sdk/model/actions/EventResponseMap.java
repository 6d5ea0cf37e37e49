/*
 * Parses one network's JSON object, whose keys are event names, into a HashMap from EventType to
 * TriggerResponse. It also offers thin named wrappers over containsKey, get and put.
 */
package com.elderix.sdk.model.actions;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.triggerresponse.TriggerResponseFactory;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class EventResponseMap extends HashMap<EventType, TriggerResponse> {
    public EventResponseMap() {
        super();
    }

    public static EventResponseMap parse(JSONObject json) {
        EventResponseMap result = null;

        try {
            result = new EventResponseMap();

            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String typeStr = iterator.next();
                EventType type = EventType.fromName(typeStr);
                // Keys that EventType.fromName maps to UNKNOWN are skipped silently, as are
                // responses the factory returns null for, so the map may hold fewer entries than
                // the JSON.
                if (type != EventType.UNKNOWN) {
                    JSONObject jsonResponse = json.getJSONObject(typeStr);
                    TriggerResponse response = TriggerResponseFactory.create(SdkConfig.developBuild, jsonResponse);
                    if (response != null) {
                        result.put(type, response);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            result = null;
        }

        return result;
    }

    public boolean containsEvent(EventType type) {
        return super.containsKey(type);
    }

    public TriggerResponse getResponse(EventType type) {
        return super.get(type);
    }

    public void putResponse(EventType type, TriggerResponse response) {
        super.put(type, response);
    }
}
