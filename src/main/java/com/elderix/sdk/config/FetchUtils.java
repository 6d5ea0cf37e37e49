/*
 * Wraps the prefetch section of the serving config and reads each setting only when its getter is
 * called. Any key that is missing or has the wrong type falls back to a fixed default. A null or
 * empty section therefore reads as: prefetch on, predictive on, background off, a 600000 ms
 * lookahead, a 30000 ms timeout and an 1800000 ms interval. GroupInfo reads one group's row in the
 * same way.
 */
package com.elderix.sdk.config;

import org.json.JSONObject;

/**
 * The serving config's prefetch settings: whether and how often the SDK fetches ads ahead, and
 * how far it looks ahead.
 */
public class FetchUtils {
    private final JSONObject json;

    private FetchUtils(JSONObject json) {
        this.json = json;
    }

    public static FetchUtils fromJson(JSONObject json) {
        // A null section is replaced by an empty object, so every getter returns its default
        // instead of failing.
        return new FetchUtils(json != null ? json : new JSONObject());
    }

    public boolean isDisabled() {
        return json.optBoolean("disabled", false);
    }

    public boolean isPredictiveDisabled() {
        return json.optBoolean("predictive_disabled", false);
    }

    public boolean isBackgroundEnabled() {
        return json.optBoolean("background", false);
    }

    /**
     * The default of 600000 ms is ten minutes; the interval default below, 1800000 ms, is thirty
     * minutes.
     */
    public long getLookaheadMillis() {
        return json.optLong("lookahead", 600000L);
    }

    public long getTimeoutMillis() {
        return json.optLong("timeout", 30000L);
    }

    public long getIntervalMillis() {
        return json.optLong("interval", 1800000L);
    }

    /** One row of a placement group's prefetch table. */
    public static class GroupInfo {
        private final JSONObject json;

        public GroupInfo(JSONObject json) {
            // A null row is handled the same way as in fromJson, so it reads as count 1, depth 1,
            // priority 0 and interval 0.
            this.json = json != null ? json : new JSONObject();
        }

        public int getCount() {
            return json.optInt("count", 1);
        }

        /** How many ads of the group are fetched ahead. */
        public int getDepth() {
            return json.optInt("depth", 1);
        }

        public int getPriority() {
            return json.optInt("priority", 0);
        }

        public long getInterval() {
            return json.optLong("interval", 0L);
        }
    }
}
