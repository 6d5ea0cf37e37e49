/*
 * Parses a cue's action name without regard to case, falling back to NONE for a missing or unknown
 * name, and reads the delay with -1 when it is absent. A null object gives the all-default cue.
 */
package com.elderix.sdk.config.cue;

import com.elderix.sdk.model.Ad2;

import org.json.JSONObject;

import java.util.Locale;

/** What an ad view does at a cue for one media type: the action and the delay before it (ms, -1 none). */
public class AdCue {
    public Ad2.Action type = Ad2.Action.NONE;
    public long delay = -1L;

    public static AdCue fromJson(JSONObject json) {
        AdCue cue = new AdCue();
        if (json != null) {
            try {
                // Upper-casing lets "none" match NONE; valueOf throws for an unknown name, and the
                // catch below turns that into NONE.
                cue.type = Ad2.Action.valueOf(json.optString("action", "NONE").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                cue.type = Ad2.Action.NONE;
            }
            cue.delay = json.optLong("delay", -1L);
        }
        return cue;
    }
}
