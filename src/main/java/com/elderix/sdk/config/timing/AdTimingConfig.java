/*
 * Reads a placement's dismiss time and target list from the config once. A missing object or key
 * leaves dismissTime at -1 and targets as an empty array, so getTargets never returns null.
 */
package com.elderix.sdk.config.timing;

import org.json.JSONArray;
import org.json.JSONObject;

/** A placement's timing rule from the serving config: when an ad is dismissed, and for which targets. */
public class AdTimingConfig {
    private long dismissTime = -1L;
    private String[] targets = new String[0];

    public static AdTimingConfig fromJson(JSONObject json) {
        AdTimingConfig config = new AdTimingConfig();
        if (json != null) {
            config.dismissTime = json.optLong("dismiss_time", -1L);
            JSONArray targets = json.optJSONArray("targets");
            if (targets != null) {
                config.targets = new String[targets.length()];
                for (int i = 0; i < targets.length(); i++) {
                    // Entries keep their positions, and an entry that is not a string becomes its
                    // string form; for example, the number 5 becomes "5".
                    config.targets[i] = targets.optString(i);
                }
            }
        }
        return config;
    }

    public long getDismissTime() {
        return dismissTime;
    }

    public String[] getTargets() {
        // Returns the array itself, not a copy.
        return targets;
    }
}
