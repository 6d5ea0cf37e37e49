/*
 * Builds trigger-response handlers. createCommon makes a CommonHandler named by an event type's
 * wire name. create picks a handler class from a JSON object's "action" field and lets that
 * handler load the rest of the object.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.handlers.CommonHandler;
import com.elderix.sdk.triggerresponse.handlers.CustomHandler;
import com.elderix.sdk.triggerresponse.handlers.InstallHandler;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;
import com.elderix.sdk.triggerresponse.handlers.ThirdPartyTrackingHanlder;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Locale;

public class TriggerResponseFactory {

    public static TriggerResponse createCommon(EventType eventType, boolean isHiddenMode) {
        String code = EventType.toWireName(eventType);

        return new CommonHandler(code, code, isHiddenMode);
    }

    public static TriggerResponse create(boolean isHiddenMode, JSONObject triggerResponse) {
        TriggerResponse handler = null;

        try {
            // Matching ignores case. A missing action becomes "" and, like any unrecognized value,
            // falls through to CommonHandler.
            String action = triggerResponse.optString("action", "").toUpperCase(Locale.ROOT);
            TriggerResponse candidate;

            if (action.equals("REDIRECT")) {
                candidate = new RedirectHandler();
            } else if (action.equals("INSTALL")) {
                candidate = new InstallHandler();
            } else if (action.equals("TRACKING")) {
                candidate = new ThirdPartyTrackingHanlder();
            } else if (action.equals("CUSTOM")) {
                candidate = new CustomHandler();
            } else {
                candidate = new CommonHandler();
            }

            // Returns null if the handler's load returns false or if any exception occurs while
            // choosing or loading it, so callers must handle a null result.
            boolean loaded = candidate == null || candidate.load(triggerResponse);

            if (loaded) {
                handler = candidate;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return handler;
    }
}
