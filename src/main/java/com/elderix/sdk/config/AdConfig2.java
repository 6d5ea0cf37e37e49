/*
 * Wraps one serving-config JSONObject and answers typed questions about it. Most getters read the
 * stored object on every call and return a fixed default when a key is missing or cannot be
 * converted. The fetch settings, placement settings, group table, timing entries and ad-break
 * entries are built once in the constructor. The nested classes wrap sub-objects and put an empty
 * object in place of a missing one, so their getters return defaults.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.config.adbreak.AdBreakInfo;
import com.elderix.sdk.config.timing.AdTimingConfig;
import com.elderix.sdk.model.PlacementGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The ad serving config the config server hands out (stored as ".serving_cfg"): whether ads are
 * served, the hosts and URLs of the other config steps, their refresh intervals, cache limits,
 * viewability thresholds and per-placement settings. Each value is read from the JSON, with the
 * SDK's default when the server leaves it out.
 */
public class AdConfig2 {
    /**
     * Kept by reference and returned by toJson, so later edits show in the getters that read it
     * per call but not in the objects built at construction.
     */
    private final JSONObject json;
    private final FetchUtils fetchUtils;
    private final PlacementSettings placementSettings;
    private final GroupTable groupTable;
    private final HashMap<String, AdTimingConfig> timingConfigs = new HashMap<>();
    private final HashMap<String, AdBreakInfo> adBreaks = new HashMap<>();

    private AdConfig2(JSONObject json) {
        this.json = json;
        // Built once here from sub-objects that may be absent; PlacementSettings and GroupTable
        // turn a missing one into an empty object.
        this.fetchUtils = FetchUtils.fromJson(json.optJSONObject("fetch"));
        this.placementSettings = new PlacementSettings(json.optJSONObject("placement_settings"));
        this.groupTable = new GroupTable(json.optJSONObject("group_table"));
        JSONObject timing = json.optJSONObject("timing");
        if (timing != null) {
            // Every key of "timing" becomes a map entry; a value that is not an object reaches
            // AdTimingConfig.fromJson as null.
            for (java.util.Iterator<String> it = timing.keys(); it.hasNext(); ) {
                String key = it.next();
                timingConfigs.put(key, AdTimingConfig.fromJson(timing.optJSONObject(key)));
            }
        }
        JSONObject breaks = json.optJSONObject("ad_breaks");
        if (breaks != null) {
            // Same for "ad_breaks", keyed by placement or group name, which are the two names
            // getAdBreakInfo looks up.
            for (java.util.Iterator<String> it = breaks.keys(); it.hasNext(); ) {
                String key = it.next();
                adBreaks.put(key, AdBreakInfo.fromJson(breaks.optJSONObject(key)));
            }
        }
    }

    public static AdConfig2 fromJson(JSONObject json) {
        // A null JSON gives null rather than a config of defaults, so callers must check for null.
        return json == null ? null : new AdConfig2(json);
    }

    public JSONObject toJson() {
        return json;
    }

    public long getDefaultTimeout() {
        // The opt getters convert numeric strings and return the default when a key is missing or
        // cannot be converted.
        return json.optLong("default_timeout", 30000L);
    }

    /** How long a placement group's request waits for an ad (group_timeouts, in ms). */
    public int getTimeout(String group) {
        JSONObject timeouts = json.optJSONObject("group_timeouts");
        // Returns 0 when group_timeouts is absent or has no entry for the group.
        return timeouts != null ? timeouts.optInt(group, 0) : 0;
    }

    public boolean isServing() {
        return json.optBoolean("serving", true);
    }

    public boolean isServingEnabled() {
        // Gives the same answer as isServing.
        return isServing();
    }

    public AdConfig2 getServingConfig() {
        // Returns this object; there is no separate serving section.
        return this;
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled", true);
    }

    public boolean isRemoteEnabled() {
        return json.optBoolean("remote_enabled", false);
    }

    public String getConfigId() {
        // Returns null when the key is missing.
        return json.optString("config_id", null);
    }

    public int getAssetsVersion() {
        return json.optInt("assets_version", 0);
    }

    /**
     * Like getConfigId, the URL, path and host getters here return null for a missing key, so
     * callers must check before using them.
     */
    public String getAssetsUrl() {
        return json.optString("assets_url", null);
    }

    public String getAdSourceUrl() {
        return json.optString("ad_source_url", null);
    }

    public String getTagSettingUrl() {
        return json.optString("tag_setting_url", null);
    }

    public String getAudienceTagUrl() {
        return json.optString("audience_tag_url", null);
    }

    public String getAudienceTagsPath() {
        return json.optString("audience_tags_path", null);
    }

    public String getPrimaryHost() {
        return json.optString("primary_host", null);
    }

    public String getSecondaryHost() {
        return json.optString("secondary_host", null);
    }

    public String getClickUrl() {
        return json.optString("click_url", null);
    }

    public String getAdBreakId() {
        return json.optString("ad_break_id", null);
    }

    public JSONObject getPhSetting() {
        // Returns the nested object itself, or null when it is absent; the object getters make no
        // copy.
        return json.optJSONObject("ph_setting");
    }

    public long getPhUpdatedTime() {
        return json.optLong("ph_updated_time", 0L);
    }

    public JSONObject getTagSetting() {
        return json.optJSONObject("tag_setting");
    }

    public long getTagUpdatedTime() {
        return json.optLong("tag_updated_time", 0L);
    }

    public long getServingCfgInterval() {
        return json.optLong("serving_cfg_interval", 3600000L);
    }

    public long getGeoInfoInterval() {
        return json.optLong("geo_info_interval", 3600000L);
    }

    public long getAudienceTagsInterval() {
        return json.optLong("audience_tags_interval", 86400000L);
    }

    public long getAdListExpiry() {
        return json.optLong("ad_list_expiry", 600000L);
    }

    public long getAdSourceExpiry() {
        return json.optLong("ad_source_expiry", 60000L);
    }

    public long getTriggerInterval() {
        return json.optLong("trigger_interval", 0L);
    }

    public long getDiskCacheLimit() {
        return json.optLong("disk_cache_limit", 314572800L);
    }

    public long getDiskCacheAvailable() {
        return json.optLong("disk_cache_available", 52428800L);
    }

    public long getFileRetention() {
        return json.optLong("file_retention", 604800000L);
    }

    public int getStatsRetention() {
        return json.optInt("stats_retention", 7);
    }

    public long getDefaultDuration() {
        return json.optLong("default_duration", 15000L);
    }

    public int getStorageRule() {
        return json.optInt("storage_rule", 0);
    }

    public double getWeightFactor() {
        return json.optDouble("weight_factor", 1.0);
    }

    public double getErrorSampleRate() {
        return json.optDouble("error_sample_rate", 0.0);
    }

    public double getFrOffset() {
        return json.optDouble("fr_offset", 0.0);
    }

    public double getTargetFR() {
        return json.optDouble("target_fr", 1.0);
    }

    public double getBaseRate() {
        return json.optDouble("base_rate", 1.0);
    }

    public int getTrackingRetryCount() {
        return json.optInt("tracking_retry_count", 1);
    }

    public int getTrackingTimeout() {
        return json.optInt("tracking_timeout", 3000);
    }

    public long getMinVideoDuration() {
        return json.optLong("min_video_duration", 0L);
    }

    public long getFlushInterval() {
        return json.optLong("flush_interval", 30000L);
    }

    public boolean isMoatEnabled() {
        return json.optBoolean("moat_enabled", false);
    }

    public boolean isIasEnabled() {
        return json.optBoolean("ias_enabled", false);
    }

    public boolean isOpenInWebView() {
        return json.optBoolean("open_in_webview", false);
    }

    public boolean isViewableEnabled() {
        return json.optBoolean("viewable_enabled", true);
    }

    public int getVisibleThreshold() {
        // Display and video thresholds and delays are read from separate keys, so video can be
        // configured apart from display.
        return json.optInt("visible_threshold", 50);
    }

    public long getViewableDelay() {
        return json.optLong("viewable_delay", 1000L);
    }

    public int getVideoVisibleThreshold() {
        return json.optInt("video_visible_threshold", 50);
    }

    public long getVideoViewableDelay() {
        return json.optLong("video_viewable_delay", 2000L);
    }

    /** Whether the server switched a format off, by the format's name. */
    public boolean isFormatBlocked(Object format) {
        // Compares format.toString() with each entry read as a string: format VIDEO against
        // ["BANNER","VIDEO"] matches the second entry. A null format or a missing list gives
        // false.
        JSONArray blocked = json.optJSONArray("blocked_formats");
        if (blocked != null && format != null) {
            for (int i = 0; i < blocked.length(); i++) {
                if (format.toString().equals(blocked.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The interval a placement group waits between two ads (group_intervals, in ms). */
    public long getGroupInterval(String group) {
        JSONObject intervals = json.optJSONObject("group_intervals");
        // Returns 0 when group_intervals is absent or has no entry for the group.
        return intervals != null ? intervals.optLong(group, 0L) : 0L;
    }

    public long getFetchInterval(String placement) {
        JSONObject intervals = json.optJSONObject("fetch_intervals");
        // The same lookup in fetch_intervals, keyed by placement name.
        return intervals != null ? intervals.optLong(placement, 0L) : 0L;
    }

    public JSONObject getFetchIntervals() {
        // The raw fetch_intervals object, or null when it is absent.
        return json.optJSONObject("fetch_intervals");
    }

    public JSONObject getServingPolicy() {
        return json.optJSONObject("serving_policy");
    }

    public JSONObject getServingLimits() {
        return json.optJSONObject("serving_limits");
    }

    public JSONObject getEventQueueConfig() {
        return json.optJSONObject("event_queue");
    }

    public JSONObject getPlaySettings() {
        return json.optJSONObject("play_settings");
    }

    public FetchUtils getFetchUtils() {
        return fetchUtils;
    }

    public FetchUtils getFetchConfig() {
        // Returns the same object as getFetchUtils, built once in the constructor.
        return fetchUtils;
    }

    public CacheConfig getCacheConfig() {
        // A new wrapper on each call; a missing "cache" still gives a config that answers with
        // defaults.
        return new CacheConfig(json.optJSONObject("cache"));
    }

    public PostProcessConfig getPostProcessConfig() {
        JSONObject post = json.optJSONObject("post_process");
        // Unlike getCacheConfig, a missing "post_process" gives null.
        return post != null ? new PostProcessConfig(post) : null;
    }

    public PlacementSettings getPlacementSettings() {
        return placementSettings;
    }

    public GroupTable getGroupTable() {
        return groupTable;
    }

    public AdTimingConfig getTimingConfig(String placement) {
        // Returns null for a placement without a "timing" entry.
        return timingConfigs.get(placement);
    }

    /** The ad-break plan for a placement of a placement group, if the config has one. */
    public AdBreakInfo getAdBreakInfo(PlacementGroup group, String placement) {
        // The placement name wins over the group name. Example: with ad_breaks {"feed": X},
        // placement "top" in group "feed" gives X; if there is also a "top" entry, that entry
        // wins.
        AdBreakInfo info = adBreaks.get(placement);
        if (info == null && group != null) {
            info = adBreaks.get(group.getName());
        }
        return info;
    }

    public static class CacheConfig {
        private final JSONObject json;

        CacheConfig(JSONObject json) {
            // A missing "cache" is replaced by an empty object, so getPrepareTimeout falls back to
            // its default.
            this.json = json != null ? json : new JSONObject();
        }

        public long getPrepareTimeout() {
            return json.optLong("prepare_timeout", 10000L);
        }
    }

    public static class PostProcessConfig {
        private final JSONObject json;

        PostProcessConfig(JSONObject json) {
            // Expects a non-null object; getPostProcessConfig builds one only when "post_process"
            // exists.
            this.json = json;
        }

        public long getTimeoutMillis() {
            return json.optLong("timeout", 5000L);
        }
    }

    /** Per-placement-group settings; a group the config doesn't name gets the defaults. */
    public static class PlacementSettings {
        private final JSONObject json;

        PlacementSettings(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public PlacementSetting getSetting(String name) {
            // A new wrapper on each call; a group with no entry yields getMaxPreload's default of
            // 1.
            return new PlacementSetting(json.optJSONObject(name));
        }
    }

    public static class PlacementSetting {
        private final JSONObject json;

        PlacementSetting(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public int getMaxPreload() {
            return json.optInt("max_preload", 1);
        }
    }

    /** How many ads each placement group prefetches, by how many it has shown. */
    public static class GroupTable {
        private final JSONObject json;

        GroupTable(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public GroupRow getGroup(String group) {
            // Wraps the group's array, which is null when the group is missing; GroupRow handles
            // that case.
            return new GroupRow(json.optJSONArray(group));
        }
    }

    public static class GroupRow {
        private final JSONArray rows;

        GroupRow(JSONArray rows) {
            this.rows = rows;
        }

        /** The row for the count, or the last row once the count passes the table. */
        public FetchUtils.GroupInfo getInfo(int count) {
            // A missing or empty table gives a GroupInfo built from null.
            if (rows == null || rows.length() == 0) {
                return new FetchUtils.GroupInfo(null);
            }
            // Example: with 3 rows, count 5 reads row 2 and count 0 reads row 0; a negative count
            // reads no row, because optJSONObject returns null for an index out of range.
            return new FetchUtils.GroupInfo(rows.optJSONObject(Math.min(count, rows.length() - 1)));
        }
    }
}
