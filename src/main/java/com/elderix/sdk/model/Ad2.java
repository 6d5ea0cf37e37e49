/*
 * Turns one entry of the ad list's JSON into an ad object through fromJson, which fills each field
 * from a key with a fallback default and returns null if any read throws. Nested parsers build the
 * schedule, tag groups, frequency-cap keys, audience keys and impression caps from sub-objects of
 * the same entry. After parsing, callers set state on the same object: row id, status, play and
 * impression counts, owner lock and bound adapter. Many getters are aliases returning the same
 * field, so a change to one field shows through every alias of it.
 */
package com.elderix.sdk.model;

import android.content.Context;

import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.model.actions.ActionMap;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetMap;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.model.format.DisplayMode;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.model.property.PropertySet;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One ad (a campaign profile) as the ad server's ad list describes it: its ids, format, assets,
 * schedule, caps and trigger responses, plus the state the repository keeps for it (status,
 * plays, owner, adapter). Parsed from the ad list's JSON; the JSON is kept for copies.
 */
public class Ad2 {

    /** The repository's states; stored by ordinal, so the order stays fixed. */
    public enum ProfileState {
        /**
         * A freshly built ad starts in this state, per the status field's initializer.
         */
        NEED_CREATIVE,
        READY,
        MARK_DELETED
    }

    /** What a cue point does to the ad view. */
    public enum Action {
        NONE,
        SHOW,
        DISMISS
    }

    /**
     * The entry as parsed; toString, isValid and the three JSON getters all read this same object.
     */
    private JSONObject json;
    /**
     * -1 marks an id the entry did not give; isValid then looks for a campaign_id key instead.
     */
    private int id = -1;
    private int fallbackId = -1;
    private int index = -1;
    private int unitId = -1;
    private int providerId = -1;
    private int profileId = -1;
    private int remoteId = -1;
    /**
     * Equals rowId once setRowId runs; -1 until then.
     */
    private int localId = -1;
    private int sourceId = -1;
    private int rowId = -1;
    private int layer = 2;
    private int weight = -1;
    private double weightValue;
    private int rank = -1;
    private int priority;
    private float ratio;
    private int length;
    private int size;
    private double score;
    private double scale;
    private String campaignId;
    private String creativeId;
    private String adName;
    private String key;
    private String tag;
    private String adListRef;
    private String adapterKey;
    private String placementKey;
    private String cacheKey;
    private String source;
    private String tracking;
    private String[] groupIds;
    /**
     * After fromJson this is the same array as groupIds when the entry names groups, else an empty
     * array, so it is not null for a parsed ad.
     */
    private String[] placementGroups;
    /**
     * Grows by one entry per non-null owner set, holding that owner's toString; starts empty.
     */
    private String[] ownerHistory = new String[0];
    private AdFormat format = AdFormat.UNKNOWN;
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private BillingType billingType;
    private AssetMap assets = new AssetMap();
    private PropertySet properties = new PropertySet();
    private ActionMap actions;
    private TimeWindow timeWindow;
    private Format tags;
    /**
     * After parsing this refers to the same Format object as tags.
     */
    private Format tagSource;
    private FrequencyCapKeys layout;
    private AudienceTargeting targeting;
    private ImpressionSetting frequencyCaps;
    private JSONObject thirdPartyConfig;
    private JSONObject extraData;
    private long startTime;
    /**
     * Long.MAX_VALUE stands for no end, so findCampaign's schedule check never rejects the ad as
     * over.
     */
    private long endTime = Long.MAX_VALUE;
    private long expiry = Long.MAX_VALUE;
    private long duration;
    private long delayMillis;
    private long sequence;
    private long createdTime;
    private long servedTime;
    private long lastView;
    private long lastPlayed;
    /**
     * In maxPlays, remainingPlays and allowedImpression, -1 means the entry gave no value.
     */
    private int maxPlays = -1;
    private int playCount;
    private int shownCount;
    private int remainingPlays = -1;
    private int allowedImpression = -1;
    private int totalImpression;
    private int totalClick;
    private boolean enabled = true;
    private boolean paused;
    private boolean valid = true;
    private boolean ready = true;
    private boolean persisted = true;
    private boolean reusable = true;
    private boolean servable = true;
    private boolean repeatable;
    private boolean interactive;
    private boolean verifiable;
    private boolean fetchStopped;
    private ProfileState status = ProfileState.NEED_CREATIVE;
    /**
     * Set through setOwner or setGroupLock; getOwnerToken prefers its group over the groups the ad
     * list names.
     */
    private GroupLock owner;
    private CustomEventAdapter adapter;
    /**
     * True exactly when the last setAdapter call passed a non-null adapter.
     */
    private boolean adapterBound;

    /**
     * Same result as fromJson, null included.
     */
    public static Ad2 parse(JSONObject json) {
        return fromJson(json);
    }

    /** Reads an ad from the ad list; a broken entry gives null. */
    public static Ad2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Ad2 ad = new Ad2();
            // Kept so isValid and toString can read keys that no field holds.
            ad.json = json;
            ad.id = json.optInt("id", -1);
            ad.fallbackId = json.optInt("fallback_id", -1);
            ad.index = json.optInt("index", -1);
            ad.unitId = json.optInt("unit_id", -1);
            ad.providerId = json.optInt("provider_id", -1);
            // profile_id and remote_id fall back to the parsed id, so an entry with id 42 and
            // neither key gets 42 for both.
            ad.profileId = json.optInt("profile_id", ad.id);
            ad.remoteId = json.optInt("remote_id", ad.id);
            ad.sourceId = json.optInt("source_id", -1);
            ad.layer = json.optInt("layer", 2);
            ad.weight = json.optInt("weight", -1);
            // Without weight_value the integer weight is used, so weight 5 gives 5.0 and a missing
            // weight gives -1.0.
            ad.weightValue = json.optDouble("weight_value", ad.weight);
            ad.priority = json.optInt("priority", 0);
            ad.ratio = (float) json.optDouble("ratio", 0);
            ad.length = json.optInt("length", 0);
            ad.size = json.optInt("size", 0);
            ad.score = json.optDouble("score", 0);
            ad.scale = json.optDouble("scale", 0);
            // campaign_id defaults to the id as text, and key and cache_key then default to that
            // campaign id; with id 42 and none of the three keys all read "42", and with no id
            // either they read "-1".
            ad.campaignId = json.optString("campaign_id", String.valueOf(ad.id));
            // The null fallback leaves these fields null when the key is missing, rather than
            // empty.
            ad.creativeId = json.optString("creative_id", null);
            ad.adName = json.optString("name", null);
            ad.key = json.optString("key", ad.campaignId);
            ad.tag = json.optString("tag", null);
            ad.adapterKey = json.optString("adapter", null);
            ad.placementKey = json.optString("placement", null);
            ad.cacheKey = json.optString("cache_key", ad.campaignId);
            // Null, not empty, when there is no groups array; the next line turns that case into
            // an empty array.
            ad.groupIds = strings(json.optJSONArray("groups"));
            // The placement groups that hold the ad are the groups the ad list names for it.
            ad.placementGroups = ad.groupIds != null ? ad.groupIds : new String[0];
            ad.format = AdFormat.parse(json.optString("format", "UNKNOWN"));
            // valueOf throws on a name the enum lacks, and the catch below then turns the whole
            // entry into null, not just this field.
            if (json.has("display_mode")) {
                ad.displayMode = DisplayMode.valueOf(json.getString("display_mode").toUpperCase(Locale.ROOT));
            }
            // Left null when absent; an unknown name fails the whole entry as with display_mode.
            if (json.has("billing_type")) {
                ad.billingType = BillingType.valueOf(json.getString("billing_type").toUpperCase());
            }
            JSONObject assets = json.optJSONObject("assets");
            if (assets != null) {
                // The entry's timestamp goes to the loader along with the assets; a null result
                // keeps the empty map from the field initializer.
                AssetMap map = AssetMap.load(json.optInt("timestamp", 0), assets);
                if (map != null) {
                    ad.assets = map;
                }
            }
            JSONObject properties = json.optJSONObject("properties");
            if (properties != null) {
                // Only replaced when the entry has a properties object; otherwise the empty set
                // from the initializer stays.
                ad.properties = PropertySet.parse(properties);
            }
            // The action map is never null after parsing: an empty map when the key is missing,
            // while a non-object value makes getJSONObject throw and fails the entry.
            ad.actions = json.has("actions") ? ActionMap.parse(json.getJSONObject("actions")) : new ActionMap();
            // These nested parsers get null for a missing key; TimeWindow, FrequencyCapKeys and
            // AudienceTargeting then return null, while Format and ImpressionSetting still return
            // empty objects.
            ad.timeWindow = TimeWindow.parse(json.optJSONObject("time_window"));
            ad.tags = Format.parse(json.optJSONArray("tags"));
            ad.tagSource = ad.tags;
            ad.layout = FrequencyCapKeys.parse(json.optJSONObject("layout"));
            ad.targeting = AudienceTargeting.parse(json.optJSONObject("audience_targeting"));
            ad.frequencyCaps = ImpressionSetting.parse(json.optJSONObject("impression_setting"));
            ad.thirdPartyConfig = json.optJSONObject("third_party");
            ad.extraData = json.optJSONObject("extra");
            ad.startTime = json.optLong("start_time", 0L);
            ad.endTime = json.optLong("end_time", Long.MAX_VALUE);
            ad.expiry = json.optLong("expiry", Long.MAX_VALUE);
            ad.delayMillis = json.optLong("delay", 0L);
            ad.sequence = json.optLong("sequence", 0L);
            ad.maxPlays = json.optInt("max_plays", -1);
            ad.allowedImpression = json.optInt("allowed_impression", -1);
            // Remaining plays start at the allowed impression count, so an uncapped entry starts
            // at -1.
            ad.remainingPlays = ad.allowedImpression;
            ad.enabled = json.optBoolean("enabled", true);
            ad.paused = json.optBoolean("paused", false);
            ad.persisted = json.optBoolean("persisted", true);
            ad.reusable = json.optBoolean("reusable", true);
            ad.servable = json.optBoolean("servable", true);
            ad.repeatable = json.optBoolean("repeatable", false);
            ad.interactive = json.optBoolean("interactive", false);
            ad.verifiable = json.optBoolean("verifiable", false);
            // The video's duration becomes the ad's; the cast expects the VIDEO slot to hold a
            // VideoAsset, and a ClassCastException there is caught below like any other parse
            // failure.
            if (ad.hasAsset(AssetSlot.VIDEO)) {
                ad.duration = ((VideoAsset) ad.getAsset(AssetSlot.VIDEO)).getDuration();
            }
            return ad;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Reads each element with optString; a null array stays null so callers can tell a missing
     * array from an empty one.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /** An entry needs an id and a known format to be served. */
    public boolean isValid() {
        // Needs the valid flag still true, either a parsed id or a campaign_id key in the raw
        // JSON, and a non-null format; an entry with only campaign_id "abc" has id -1 yet passes.
        return valid && (id != -1 || (json != null && json.has("campaign_id"))) && format != null;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Returns the same JSON object as getJson and getJsonData.
     */
    public JSONObject getAdJson() {
        return json;
    }

    public JSONObject getJsonData() {
        return json;
    }

    public int getId() {
        return id;
    }

    public int getAdId() {
        return id;
    }

    public int getFallbackId() {
        return fallbackId;
    }

    public int getIndex() {
        return index;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public int getLocalId() {
        return localId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        // localId follows the row id, so both getters report the value assigned here.
        this.rowId = rowId;
        this.localId = rowId;
    }

    public int getLayer() {
        return layer;
    }

    public int getWeight() {
        return weight;
    }

    public double getWeightValue() {
        return weightValue;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPriority() {
        return priority;
    }

    public float getRatio() {
        return ratio;
    }

    public int getLength() {
        return length;
    }

    public int getSize() {
        return size;
    }

    public double getScore() {
        return score;
    }

    public double getScale() {
        return scale;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdName() {
        return adName;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public String getAdListRef() {
        return adListRef;
    }

    public void setAdListRef(String adListRef) {
        this.adListRef = adListRef;
    }

    public String getAdapterKey() {
        return adapterKey;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public String[] getGroupIds() {
        return groupIds;
    }

    public String[] getGroups() {
        return groupIds;
    }

    public String[] getPlacementGroups() {
        return placementGroups;
    }

    public String[] getOwnerHistory() {
        return ownerHistory;
    }

    /**
     * The name of the group that holds the ad: the group of its prefetch owner, else the first
     * group that the ad list names for it; null for an ad of no group.
     */
    public Object getOwnerToken() {
        if (owner != null) {
            return owner.getGroup();
        }
        // Only the first listed group counts: groups ["a","b"] and no owner give "a", and an empty
        // groups array gives null.
        return groupIds != null && groupIds.length > 0 ? groupIds[0] : null;
    }

    public AdFormat getFormat() {
        return format;
    }

    public AdFormat getAdFormat() {
        return format;
    }

    public AdFormat getLayoutType() {
        return format;
    }

    public AdFormat getMediaFormat() {
        return format;
    }

    public boolean isVpaid() {
        return AdFormat.isVpaid(format);
    }

    public AdFormat getAdType() {
        return format;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public AssetMap getAssets() {
        return assets;
    }

    public AssetMap getRegistry() {
        return assets;
    }

    public AssetMap getAdConfig() {
        return assets;
    }

    public boolean hasAsset(AssetSlot slot) {
        return assets.hasSlot(slot);
    }

    public Asset getAsset(AssetSlot slot) {
        return assets.getAsset(slot);
    }

    public void setAsset(AssetSlot slot, ImageAsset asset) {
        // Keys the map by the slot's toString text.
        assets.putAsset(slot.toString(), asset);
    }

    public void setAsset(AssetSlot slot, VideoAsset asset) {
        assets.putAsset(slot.toString(), asset);
    }

    public PropertySet getProperties() {
        return properties;
    }

    public boolean hasProperty(PropertyKey key) {
        return properties.contains(key);
    }

    public double getPropertyValue(PropertyKey key) {
        return properties.getDouble(key);
    }

    public ActionMap getTriggerConfig() {
        return actions;
    }

    public TriggerResponse getResponse(String network, EventType eventType) {
        // Guards a null action map before asking it for the network and event pair.
        return actions != null ? actions.getResponse(network, eventType) : null;
    }

    public TriggerResponse getTriggerResponse(String network, EventType eventType) {
        return getResponse(network, eventType);
    }

    public boolean hasTrackingFor(EventType eventType) {
        // Asks for the "*" network, so only a response filed under that exact name counts.
        return getResponse("*", eventType) != null;
    }

    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    public Format getTags() {
        return tags;
    }

    public Format getTagSource() {
        return tagSource;
    }

    public FrequencyCapKeys getLayout() {
        return layout;
    }

    public AudienceTargeting getTargeting() {
        return targeting;
    }

    public ImpressionSetting getFrequencyCaps() {
        return frequencyCaps;
    }

    public JSONObject getThirdPartyConfig() {
        return thirdPartyConfig;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getSequence() {
        return sequence;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setServedTime(long servedTime) {
        this.servedTime = servedTime;
    }

    public void setLastView(long lastView) {
        this.lastView = lastView;
        // lastPlayed follows lastView, so getLastPlayed reports the last view time set here.
        this.lastPlayed = lastView;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public int getMaxPlays() {
        return maxPlays;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getShownCount() {
        return shownCount;
    }

    public int getRemainingPlays() {
        return remainingPlays;
    }

    public void setRemainingPlays(int remainingPlays) {
        this.remainingPlays = remainingPlays;
    }

    public int getAllowedImpression() {
        return allowedImpression;
    }

    public void setTotalImpression(int totalImpression) {
        this.totalImpression = totalImpression;
        // shownCount mirrors the total, so getShownCount reports the value set here.
        this.shownCount = totalImpression;
    }

    public void setTotalClick(int totalClick) {
        this.totalClick = totalClick;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isServable() {
        return servable;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isVerifiable() {
        return verifiable;
    }

    public boolean isFetchStopped() {
        return fetchStopped;
    }

    public ProfileState getStatus() {
        return status;
    }

    public ProfileState getState() {
        return status;
    }

    public ProfileState getProfileState() {
        return status;
    }

    public void setStatus(ProfileState status) {
        this.status = status;
    }

    public GroupLock getOwner() {
        return owner;
    }

    /** Sets the placement group that holds the ad; each owner is kept in the history. */
    public void setOwner(GroupLock owner) {
        this.owner = owner;
        // Passing null clears the owner but leaves the history unchanged.
        if (owner != null) {
            // Copies into an array one longer on each call, so n non-null calls leave n entries in
            // call order, repeats included.
            String[] history = new String[ownerHistory.length + 1];
            System.arraycopy(ownerHistory, 0, history, 0, ownerHistory.length);
            history[ownerHistory.length] = owner.toString();
            ownerHistory = history;
        }
    }

    /** The prefetch owner under the name that serving reads and releases it by. */
    public GroupLock getGroupLock() {
        return owner;
    }

    public void setGroupLock(GroupLock groupLock) {
        setOwner(groupLock);
    }

    public CustomEventAdapter getAdapter() {
        return adapter;
    }

    public CustomEventAdapter getCustomEvent() {
        return adapter;
    }

    public CustomEventAdapter getCustomEventAdapter() {
        return adapter;
    }

    public CustomEventAdapter getRenderer() {
        return adapter;
    }

    public void setAdapter(CustomEventAdapter adapter) {
        this.adapter = adapter;
        this.adapterBound = adapter != null;
    }

    public void setCustomEvent(CustomEventAdapter adapter) {
        setAdapter(adapter);
    }

    public void setCustomEventAdapter(CustomEventAdapter adapter) {
        setAdapter(adapter);
    }

    public boolean isAdapterBound() {
        return adapterBound;
    }

    /** The sizes of all the ad's remote files, as the ad list gives them. */
    public long getFileSize() {
        long total = 0;
        // Adds the size each asset declares; assets of other types add 0, so an image of 100 and a
        // video of 900 bytes give 1000.
        for (Asset asset : assets.values()) {
            total += assetSize(asset);
        }
        return total;
    }

    /** The bytes of the ad's files that are in the cache folder now. */
    public long getFileSize(Context context) {
        long total = 0;
        // Files are looked up by name directly under the storage root; an asset without a file
        // name or whose file is absent adds nothing.
        String root = StorageManager.getInstance(context).getRootDir();
        for (Asset asset : assets.values()) {
            String name = assetFileName(asset);
            if (name != null) {
                File file = new File(root, name);
                if (file.exists()) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    private static long assetSize(Asset asset) {
        // The first type that matches decides which size getter is used.
        if (asset instanceof com.elderix.sdk.model.ad.RemoteFileAsset) {
            return ((com.elderix.sdk.model.ad.RemoteFileAsset) asset).getSize();
        } else if (asset instanceof VideoAsset) {
            return ((VideoAsset) asset).getSize();
        } else if (asset instanceof ImageAsset) {
            return ((ImageAsset) asset).getSize();
        }
        return 0;
    }

    private static String assetFileName(Asset asset) {
        if (asset instanceof com.elderix.sdk.model.ad.RemoteFileAsset) {
            return ((com.elderix.sdk.model.ad.RemoteFileAsset) asset).getFileName();
        } else if (asset instanceof VideoAsset) {
            return ((VideoAsset) asset).getFileName();
        } else if (asset instanceof ImageAsset) {
            return ((ImageAsset) asset).getFileName();
        }
        return null;
    }

    /** The ad as the ad list gave it; an interstitial's activity reads it back from this text. */
    @Override
    public String toString() {
        // Gives "{}" when there is no JSON, so the text always reads as an object.
        return json != null ? json.toString() : "{}";
    }

    /** When and on which days an ad may be delivered. */
    public static class TimeWindow {
        private boolean localTime = true;
        private float offsetHours;
        private long start;
        private long end = Long.MAX_VALUE;
        /**
         * -1 when the entry has no expire_time.
         */
        private long expireTime = -1;
        private int startHour;
        /**
         * end_hour is exclusive; the default 0 to 24 window allows every hour.
         */
        private int endHour = 24;
        private Set<Integer> days;
        private Set<Integer> excludedDays;

        public static TimeWindow parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            TimeWindow window = new TimeWindow();
            window.localTime = json.optBoolean("local_time", true);
            window.offsetHours = (float) json.optDouble("offset_hours", 0);
            window.start = json.optLong("start", 0L);
            window.end = json.optLong("end", Long.MAX_VALUE);
            window.expireTime = json.optLong("expire_time", -1L);
            window.startHour = json.optInt("start_hour", 0);
            window.endHour = json.optInt("end_hour", 24);
            // Null when the key is absent, which isInWindow treats differently from an empty list.
            window.days = ints(json.optJSONArray("days"));
            window.excludedDays = ints(json.optJSONArray("excluded_days"));
            return window;
        }

        /**
         * A set drops duplicates, and optInt reads a non-number element as 0.
         */
        private static Set<Integer> ints(JSONArray array) {
            if (array == null) {
                return null;
            }
            Set<Integer> result = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optInt(i));
            }
            return result;
        }

        public boolean isLocalTime() {
            return localTime;
        }

        public float getOffsetHours() {
            return offsetHours;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public Set<Integer> getDays() {
            return days;
        }

        public Set<Integer> getExcludedDays() {
            return excludedDays;
        }

        /** The hour must fall in the daily window on an allowed day. */
        public boolean isInWindow(int day, int hour) {
            // A days list, when present, decides alone and excludedDays is ignored; without it a
            // day passes unless excluded. With days {1,2} and hours 9 to 17, day 2 at 16 passes,
            // day 2 at 17 fails and day 3 fails at any hour; an empty days set allows no day.
            boolean dayAllowed = days != null ? days.contains(day) : excludedDays == null || !excludedDays.contains(day);
            return dayAllowed && hour >= startHour && hour < endHour;
        }
    }

    /** The ad's tags in groups; a tag matches a group that lists it. */
    public static class Format {
        /**
         * Empty, not null, when the entry has no tags.
         */
        private TagGroup[] groups = new TagGroup[0];

        public static Format parse(JSONArray array) {
            Format format = new Format();
            if (array != null) {
                format.groups = new TagGroup[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // An element that is an array becomes a group of several tags, and any other
                    // value is wrapped as a one-tag group; [["a","b"],"c"] gives groups {a,b} and
                    // {c}.
                    format.groups[i] = new TagGroup(strings(array.optJSONArray(i) != null ? array.optJSONArray(i) : new JSONArray().put(array.optString(i))));
                }
            }
            return format;
        }

        public TagGroup[] getGroups() {
            return groups;
        }
    }

    public static class TagGroup implements Iterable<String> {
        private final List<String> tags = new ArrayList<>();

        public TagGroup(String[] tags) {
            for (String tag : tags) {
                this.tags.add(tag);
            }
        }

        public int indexOf(String tag) {
            // Tags keep their listed order, so this gives a tag's position or -1 when the group
            // lacks it.
            return tags.indexOf(tag);
        }

        @Override
        public java.util.Iterator<String> iterator() {
            return tags.iterator();
        }
    }

    /** The frequency-cap keys an ad or unit belongs to, and the share of plays it may be shown. */
    public static class FrequencyCapKeys {
        private double rateLimit;
        private final List<String> entries = new ArrayList<>();

        public static FrequencyCapKeys parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            FrequencyCapKeys layout = new FrequencyCapKeys();
            layout.rateLimit = json.optDouble("rate_limit", 0);
            JSONArray keys = json.optJSONArray("keys");
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    layout.entries.add(keys.optString(i));
                }
            }
            return layout;
        }

        public double getRateLimit() {
            return rateLimit;
        }

        public List<String> getEntries() {
            return entries;
        }

        /**
         * A new set on each call, so duplicate keys collapse and edits to it leave entries
         * untouched; getEntries returns the live list.
         */
        public Set<String> getKeys() {
            return new HashSet<>(entries);
        }
    }

    /** The audience keys an ad is targeted at. */
    public static class AudienceTargeting {
        private final Set<String> keys = new HashSet<>();

        public static AudienceTargeting parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            AudienceTargeting targeting = new AudienceTargeting();
            // Only the key names are kept; their values are ignored.
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                targeting.keys.add(it.next());
            }
            return targeting;
        }

        public Set<String> getKeys() {
            return keys;
        }
    }

    /** Impression caps by key: how many plays each key allows. */
    public static class ImpressionSetting {
        private final HashMap<String, Integer> caps = new HashMap<>();

        /** An ad without an impression setting has no caps. */
        public static ImpressionSetting parse(JSONObject json) {
            ImpressionSetting setting = new ImpressionSetting();
            // A null setting iterates an empty list, so the result is never null and has no keys.
            Iterator<String> it = json != null ? json.keys() : new ArrayList<String>().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // A value that is not a number is stored as -1, the same as a key with no cap.
                setting.caps.put(key, json.optInt(key, -1));
            }
            return setting;
        }

        public Set<String> getKeys() {
            return caps.keySet();
        }

        public int getCap(String key) {
            Integer cap = caps.get(key);
            // -1 for a key without a cap.
            return cap != null ? cap : -1;
        }
    }

    /**
     * Another alias for the same asset map.
     */
    public AssetMap getConfig() {
        return assets;
    }
}
