/*
 * Holds the SDK's configs and run state in one place. At construction it reads each stored config
 * back through ConfigLoader and marks a config step as due when its stored copy is missing. Each
 * parse method parses a server answer, writes it to the KeyValueStore, and only on success
 * replaces the in-memory value, clears the step's flag and dispatches a change event. The needs*
 * checks combine those flags with ConfigLoader's time-based checks. As a dispatcher listener it
 * renews the session id, records that the ad list arrived, and flips the ready state when a config
 * update finishes. Impression counts are the only state guarded by a lock and written back on
 * commit.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.TagConfig;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventDispatcher.EventType;
import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.provider.MacroValues;
import com.elderix.sdk.util.ClockSource;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's settings and state: the configs the config steps fetched (serving config, placement
 * hierarchy, geo info, tag setting, audience tags), kept in the key-value store so that they
 * survive a restart, the flags that say which step is due, the device's ids and the counters the
 * serving rules read. It listens on the dispatcher for config changes and sessions.
 */
public class AdContext implements EventDispatcher.EventListener {
    /**
     * Store keys for each persisted value; the constructor reads them back and the parse and
     * setter methods write them.
     */
    private static final String KEY_SERVING = ".serving_cfg";
    private static final String KEY_PH = ".ph_cfg";
    private static final String KEY_GEO = ".geographic_info";
    private static final String KEY_TAG = ".tag_setting";
    private static final String KEY_AUDIENCE = ".audience_user_tags";
    private static final String KEY_ASSETS = ".assets_state";
    private static final String KEY_IMPRESSIONS = ".impressions";

    private final Context context;
    private final EventDispatcher dispatcher;
    private final int initType;
    private final KeyValueStore store;
    private final ConfigLoader loader;
    /**
     * Supplies the current time to the loader's refresh checks.
     */
    private final ClockSource clock = new ClockSource();
    private final MacroValues macroValues;
    /**
     * Only reportImpressions and commit take this lock, so it guards the impression counts and the
     * dirty flag on those paths.
     */
    private final Object lock = new Object();

    private AdConfig2 servingConfig;
    private GroupConfig phConfig;
    private GeoInfo geoInfo;
    private TagConfig tagSetting;
    private List<String> audienceUserTags = new ArrayList<>();
    private List<String> audienceTargeting = new ArrayList<>();
    private List<String> geoTags = new ArrayList<>();

    /**
     * The three flags start true when nothing was stored, are cleared when the matching parse
     * succeeds, and are set again by refresh.
     */
    private boolean geoInfoUpdateNeeded;
    private boolean servingConfigUpdateNeeded;
    private boolean placementHierarchyUpdateNeeded;
    private boolean forceUpdatePending;
    /**
     * Set by refresh and cleared only by setDirty(false).
     */
    private boolean forceRefresh;
    private boolean dirty;
    private boolean preloadEnabled = true;
    /**
     * Set on DATA_ADLIST_CHANGED and never cleared in this class.
     */
    private boolean adListReady;
    /**
     * Copied from adListReady on each CONFIG_UPDATE_FINISH; this is what isReady reports.
     */
    private boolean configUpdated;
    private AdRepository repository;
    private String assetsState;
    private long assetsSize;
    /**
     * -1 means unset, so getBitmapCacheSize falls back to the caller's default.
     */
    private int bitmapCacheSize = -1;
    private String sessionId;
    private final HashSet<Integer> reportedBlocks = new HashSet<>();
    private final HashMap<String, Integer> impressions = new HashMap<>();
    private final HashMap<String, Long> fetchTimes = new HashMap<>();
    private Ad2 pendingAd;
    /**
     * Taken when this object is built; Session reports it.
     */
    private final long startTime = System.currentTimeMillis();
    private final HashSet<String> seenAds = new HashSet<>();
    private final Session session = new Session();
    private final SeenAds seenAdsView = new SeenAds();

    public AdContext(Context context, EventDispatcher dispatcher, int initType, KeyValueStore store) {
        // Keeps the application context, which outlives any single screen, and falls back to the
        // given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dispatcher = dispatcher;
        this.initType = initType;
        this.store = store;
        this.loader = new ConfigLoader(store);
        // Each load returns null when nothing usable is stored, which the update flags below
        // depend on.
        this.servingConfig = loader.loadServingConfig();
        this.phConfig = loader.loadPhConfig();
        this.geoInfo = loader.loadGeoInfo();
        this.tagSetting = loader.loadTagSetting();
        // Without stored tags, the empty list set at the field stays.
        List<String> tags = store.getList(KEY_AUDIENCE);
        if (tags != null) {
            this.audienceUserTags = tags;
        }
        this.assetsState = store.getValue(KEY_ASSETS);
        loadImpressions();
        // A config that couldn't be loaded makes its step due at once, without waiting for the
        // loader's timing.
        this.geoInfoUpdateNeeded = geoInfo == null;
        this.servingConfigUpdateNeeded = servingConfig == null;
        this.placementHierarchyUpdateNeeded = phConfig == null;
        // A fresh id per instance, and again on each SESSION_START.
        this.sessionId = UUID.randomUUID().toString();
        // Created last and given this, after all other fields are set.
        this.macroValues = new MacroValues(this);
    }

    // --- dispatcher ---

    @Override
    public void onEvent(Bundle bundle) {
        // The bundle holds the EventType ordinal, as dispatch writes it; a missing "type" reads as
        // 0, the first constant.
        EventType type = EventType.values()[bundle.getInt("type")];
        if (type == EventType.SESSION_START) {
            sessionId = UUID.randomUUID().toString();
        } else if (type == EventType.DATA_ADLIST_CHANGED) {
            adListReady = true;
        } else if (type == EventType.CONFIG_UPDATE_FINISH) {
            // A finish that arrives before any DATA_ADLIST_CHANGED leaves this false; the first
            // finish after the list arrived makes it true.
            configUpdated = adListReady;
            // The SDK's own assets are in place, or the config serves none: ad files may be fetched.
            if (getAdConfig() != null && (getAdConfig().getAssetsVersion() == 0 || isAssetsReady())) {
                // Dispatched from inside this listener, before the method returns.
                dispatch(EventType.DATA_ASSET_READY);
            }
        }
    }

    @Override
    public List<EventType> getEventTypes() {
        // The only event types onEvent acts on.
        return Arrays.asList(EventType.SESSION_START, EventType.DATA_ADLIST_CHANGED, EventType.CONFIG_UPDATE_FINISH);
    }

    private void dispatch(EventType type) {
        Bundle bundle = new Bundle();
        // Stores the ordinal as an int, which onEvent turns back into the EventType.
        bundle.putInt("type", type.ordinal());
        dispatcher.dispatch(bundle);
    }

    // --- the configs ---

    public AdConfig2 getAdConfig() {
        return servingConfig;
    }

    public AdConfig2 getServingConfig() {
        return servingConfig;
    }

    /**
     * getGroupConfig, getHierarchy and getProfile all return the placement hierarchy.
     */
    public GroupConfig getGroupConfig() {
        return phConfig;
    }

    public GroupConfig getHierarchy() {
        return phConfig;
    }

    /** The ad repository, which takes each new serving config's expiry times and config id. */
    public void setRepository(AdRepository repository) {
        this.repository = repository;
    }

    public TagConfig getTagSetting() {
        return tagSetting;
    }

    /** Takes the serving config the server sent; an empty answer is refused. */
    public boolean parseAdServingConfig(JSONObject response) {
        // A null parse result or a refused store write returns false and leaves the in-memory
        // config and flags as they were. Writing first keeps memory from getting ahead of the
        // store.
        AdConfig2 config = AdConfig2.fromJson(response);
        if (config == null || !store.putIfAllowed(KEY_SERVING, response.toString())) {
            return false;
        }
        servingConfig = config;
        servingConfigUpdateNeeded = false;
        if (repository != null) {
            // The repository receives the new expiry times and config id only when one was set.
            repository.applyConfig(config.getAdListExpiry(), config.getAdSourceExpiry(), config.getConfigId());
        }
        // Fired after the fields change, so listeners read the new config.
        dispatch(EventType.DATA_SERVING_CFG_CHANGED);
        return true;
    }

    public boolean parsePlacementHierarchy(JSONObject response) {
        GroupConfig config = GroupConfig.fromJson(response);
        // Same refuse, store, replace and notify sequence as the serving config; parseGeoInfo and
        // parseTagSetting follow it too.
        if (config == null || !store.putIfAllowed(KEY_PH, response.toString())) {
            return false;
        }
        phConfig = config;
        placementHierarchyUpdateNeeded = false;
        dispatch(EventType.DATA_PH_CFG_CHANGED);
        return true;
    }

    public boolean parseGeoInfo(JSONObject response) {
        GeoInfo info = GeoInfo.fromJson(response);
        if (info == null || !store.putIfAllowed(KEY_GEO, response.toString())) {
            return false;
        }
        geoInfo = info;
        geoInfoUpdateNeeded = false;
        dispatch(EventType.DATA_GEO_CHANGED);
        return true;
    }

    public boolean parseTagSetting(JSONObject response) {
        TagConfig config = TagConfig.fromJson(response);
        if (config == null || !store.putIfAllowed(KEY_TAG, response.toString())) {
            return false;
        }
        tagSetting = config;
        // The tag setting has no update flag; needsTagSettingUpdate relies on the loader alone.
        dispatch(EventType.DATA_TAG_SETTING_CHANGED);
        return true;
    }

    /** Stores the audience tags; true when they changed. */
    public boolean setAudienceUserTags(List<String> tags) {
        // Copies the list so later changes by the caller aren't seen, and null becomes empty.
        List<String> newTags = tags != null ? new ArrayList<>(tags) : new ArrayList<String>();
        // List equality counts order, so ["a","b"] replacing ["b","a"] reports a change.
        boolean changed = !newTags.equals(audienceUserTags);
        audienceUserTags = newTags;
        // Written even when unchanged; the store's answer doesn't affect the result.
        store.putIfAllowed(KEY_AUDIENCE, new JSONArray(newTags).toString());
        return changed;
    }

    public void setGeoInfo(ArrayList<String> tags) {
        // Keeps the given list itself, drops the parsed geo info in memory and in the store, and
        // clears the flag. From then on needsGeoInfoUpdate depends on the loader alone, and no
        // event is sent.
        geoTags = tags;
        geoInfo = null;
        store.remove(KEY_GEO);
        geoInfoUpdateNeeded = false;
    }

    public void setAudienceTargeting(List<String> ids) {
        // The list is kept as passed, not copied; null becomes empty.
        audienceTargeting = ids != null ? ids : new ArrayList<String>();
        dispatch(EventType.DATA_AUDIENCE_TARGETING_CHANGED);
    }

    public List<String> getTargeting() {
        // Builds a new list each call in a fixed order: audience tags, audience targeting, geo
        // info tags, then the geoTags list. Duplicates stay.
        List<String> all = new ArrayList<>(audienceUserTags);
        all.addAll(audienceTargeting);
        if (geoInfo != null && geoInfo.getTags() != null) {
            all.addAll(geoInfo.getTags());
        }
        all.addAll(geoTags);
        return all;
    }

    public List<String> getRequiredTags() {
        return getTargeting();
    }

    public List<String> getExcludedTags() {
        return new ArrayList<>();
    }

    public List<String> getExcludedList() {
        return new ArrayList<>();
    }

    // --- which step is due ---

    public boolean needsGeoInfoUpdate() {
        // Due when flagged, or when the loader judges it due at the current time.
        return geoInfoUpdateNeeded || loader.needsGeoRefresh(clock.getCurrentTime(), servingConfig, false);
    }

    public boolean needsAdServingConfigUpdate() {
        return servingConfigUpdateNeeded || loader.needsServingRefresh(clock.getCurrentTime(), servingConfig, false);
    }

    public boolean needsPlacementHierarchyUpdate() {
        return placementHierarchyUpdateNeeded || loader.needsPhRefresh(servingConfig, phConfig, false);
    }

    public boolean needsTagSettingUpdate() {
        // No flag here; the answer comes from the loader only.
        return loader.needsTagRefresh(servingConfig, tagSetting, false, false);
    }

    public boolean needsAudienceUserTagUpdate() {
        return loader.needsAudienceRefresh(clock.getCurrentTime(), servingConfig, false, false);
    }

    public void setGeoInfoUpdateNeeded(boolean needed) {
        geoInfoUpdateNeeded = needed;
    }

    public void setAdServingConfigUpdateNeeded(boolean needed) {
        servingConfigUpdateNeeded = needed;
    }

    public void setPlacementHierarchyUpdateNeeded(boolean needed) {
        placementHierarchyUpdateNeeded = needed;
    }

    public boolean isForceUpdatePending() {
        return forceUpdatePending;
    }

    public void setForceUpdatePending(boolean pending) {
        forceUpdatePending = pending;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /** Asks every config step to run again at the next update. */
    public void refresh() {
        // Marks geo, serving and hierarchy steps as due; the tag and audience steps are not
        // affected.
        forceRefresh = true;
        forceUpdatePending = true;
        geoInfoUpdateNeeded = true;
        servingConfigUpdateNeeded = true;
        placementHierarchyUpdateNeeded = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Clearing dirty also ends a forced refresh.
        if (!dirty) {
            forceRefresh = false;
        }
    }

    public boolean isAssetsReady() {
        // Only the exact string "Y" counts; "N", null or anything else means not ready.
        return "Y".equals(assetsState);
    }

    public void setAssetsState(String state, long size) {
        assetsState = state;
        assetsSize = size;
        // The size stays in memory only; the state is stored.
        store.putIfAllowed(KEY_ASSETS, state);
    }

    public void invalidateAssets() {
        // After a restart the stored state is gone, assetsState loads as null, and isReady still
        // reads false.
        assetsState = "N";
        store.remove(KEY_ASSETS);
    }

    public int getLocalAssetsVersion() {
        // 0 unless the assets are ready and a serving config exists.
        return isAssetsReady() && servingConfig != null ? servingConfig.getAssetsVersion() : 0;
    }

    /**
     * Ready once a config update has finished with the ad list loaded: until then the ad
     * repository fetches its ad source and takes the ad networks' events, and requests are
     * refused as not ready (code 4).
     */
    public boolean isReady() {
        return configUpdated;
    }

    public boolean isFullyLoaded() {
        // configUpdated is only assigned from adListReady, which is never cleared, so this gives
        // the same answer as isReady.
        return isReady() && adListReady;
    }

    public boolean isAdListReady() {
        return adListReady;
    }

    public boolean isSuspended() {
        // With no config yet, the SDK counts as not suspended.
        return servingConfig != null && !servingConfig.isServing();
    }

    public boolean isNetworkEnabled() {
        // Defaults to true without a config so the first fetches can go out, while isEnabled below
        // defaults to false.
        return servingConfig == null || servingConfig.isEnabled();
    }

    public boolean isEnabled() {
        return servingConfig != null && servingConfig.isEnabled();
    }

    public JSONObject getServingConfigJson() {
        return servingConfig != null ? servingConfig.toJson() : null;
    }

    // --- URLs of the steps ---

    public String getPlacementHierarchyUrl() {
        // null when there is no config, no hierarchy setting, or no "url" in it.
        return servingConfig != null && servingConfig.getPhSetting() != null
                ? servingConfig.getPhSetting().optString("url", null) : null;
    }

    public String getAdSourcePath() {
        return "ad_source.json";
    }

    // --- placements ---

    public PlacementGroup getPlacementGroup(String placement) {
        if (phConfig == null) {
            return null;
        }
        // Looks up by placement first, then treats the argument as a group name.
        PlacementGroup group = phConfig.getGroupByPlacement(placement);
        return group != null ? group : phConfig.getGroup(placement);
    }

    public PlacementGroup getGroupByPlacement(String placement) {
        return phConfig != null ? phConfig.getGroupByPlacement(placement) : null;
    }

    public PlacementGroup getGroupByName(String name) {
        return phConfig != null ? phConfig.getGroup(name) : null;
    }

    public PlacementGroup getPlacementByName(String name) {
        return getGroupByName(name);
    }

    public PlacementGroup findPlacement(String placement) {
        return getPlacementGroup(placement);
    }

    public boolean isFlyingRequestEnabled(PlacementGroup group) {
        // Needs preload switched on, a group, and that group not in the blocked list.
        return preloadEnabled && group != null && !isBlocked(group.getName());
    }

    public boolean isBlocked(String group) {
        return getBlockedGroups().contains(group);
    }

    /** The placement groups the serving config switched off. */
    public List<String> getBlockedGroups() {
        List<String> blocked = new ArrayList<>();
        // Rebuilt from the config's JSON on every call; empty without a config or without
        // "blocked_groups".
        JSONObject json = servingConfig != null ? servingConfig.toJson() : null;
        JSONArray array = json != null ? json.optJSONArray("blocked_groups") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                blocked.add(array.optString(i));
            }
        }
        return blocked;
    }

    public void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public int getMaxPreload() {
        // The global "max_preload" defaults to 1; the per-placement overload below returns 0
        // without a config.
        return servingConfig != null ? servingConfig.toJson().optInt("max_preload", 1) : 1;
    }

    public int getMaxPreload(String placement) {
        return servingConfig != null ? servingConfig.getPlacementSettings().getSetting(placement).getMaxPreload() : 0;
    }

    // --- counters ---

    /** Adds the impressions of the last session to the stored counts; true when stored. */
    public boolean reportImpressions(Map<String, Integer> counts) {
        // Adds counts per key: a stored 3 plus a reported 2 becomes 5. It marks the counts dirty,
        // leaves writing to commit, and always returns true.
        synchronized (lock) {
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                Integer old = impressions.get(entry.getKey());
                // A null count in the map throws NullPointerException when unboxed.
                impressions.put(entry.getKey(), (old != null ? old : 0) + entry.getValue());
            }
            dirty = true;
            return true;
        }
    }

    private void loadImpressions() {
        String json = store.getValue(KEY_IMPRESSIONS);
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optInt turns a non-numeric stored value into 0.
                impressions.put(key, object.optInt(key));
            }
        } catch (JSONException e) {
            // Unreadable stored counts: start from zero.
        }
    }

    /** Writes the impression counts to the store. */
    public void commit() {
        synchronized (lock) {
            // Copied into a HashMap typed for JSONObject and serialized under the lock, so no
            // report can change the counts mid-write; the store's answer is not checked.
            store.putIfAllowed(KEY_IMPRESSIONS, new JSONObject(new HashMap<String, Object>(impressions)).toString());
            dirty = false;
        }
    }

    public void setFetchTime(String key, long timestamp) {
        // Fetch times live in memory only and are lost with this object.
        fetchTimes.put(key, timestamp);
    }

    public long getFetchTime(String key) {
        Long time = fetchTimes.get(key);
        // 0 for a key that was never set.
        return time != null ? time : 0L;
    }

    public boolean isBlockReported(int profileId) {
        // Reported blocks are tracked per instance and not stored.
        return reportedBlocks.contains(profileId);
    }

    public void markBlockReported(int profileId) {
        reportedBlocks.add(profileId);
    }

    /** Today's day of the week (0 Sunday), which the delivery windows are checked against. */
    public int getDayOfWeek() {
        // Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 gives 0 to 6; a Wednesday (4)
        // becomes 3.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    public double getDefaultWeight() {
        return servingConfig != null ? servingConfig.toJson().optDouble("default_weight", 1.0) : 1.0;
    }

    public Ad2 getPendingAd() {
        return pendingAd;
    }

    public void setPendingAd(Ad2 ad) {
        this.pendingAd = ad;
    }

    public int getBitmapCacheSize(int defaultSize) {
        // Zero, negative or unset (-1) sizes fall back to the caller's default.
        return bitmapCacheSize > 0 ? bitmapCacheSize : defaultSize;
    }

    public void setBitmapCacheSize(int size) {
        bitmapCacheSize = size;
    }

    public boolean isMuted() {
        return servingConfig != null && servingConfig.toJson().optBoolean("muted", false);
    }

    // --- device and app ---

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public ClockSource getClock() {
        return clock;
    }

    public KeyValueStore getCacheStore() {
        return store;
    }

    public MacroValues getMacroValues() {
        return macroValues;
    }

    public MacroValues getMacros() {
        return macroValues;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isTestMode() {
        return SdkConfig.testMode;
    }

    public String getCrystalId() {
        return DeviceInfo3.getCrystalId(context);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getDeviceId() {
        return DeviceInfo3.getAndroidId(context);
    }

    public String getAndroidId() {
        // Reads ANDROID_ID from Settings.Secure on every call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAndroidIdMd5() {
        return digest("MD5", getAndroidId());
    }

    /** No advertising id without Play services: the id is empty. */
    public String getAdvertisingId() {
        return "";
    }

    public String getAdvertisingIdMd5() {
        return digest("MD5", getAdvertisingId());
    }

    public String getAdvertisingIdSha1() {
        return digest("SHA-1", getAdvertisingId());
    }

    public String getIdfa() {
        return getAdvertisingId();
    }

    public String getIdfaMd5() {
        return getAdvertisingIdMd5();
    }

    public String getIdfaSha1() {
        return getAdvertisingIdSha1();
    }

    public boolean isDoNotTrack() {
        return false;
    }

    public int getGroupId() {
        return servingConfig != null ? servingConfig.toJson().optInt("group_id", 0) : 0;
    }

    public String getUserGroup() {
        return servingConfig != null ? servingConfig.toJson().optString("ug", "") : "";
    }

    public String getGeoGroupId() {
        return geoInfo != null ? geoInfo.getGeoGroup() : null;
    }

    public int getGeoId() {
        return geoInfo != null ? geoInfo.getGeoId() : 0;
    }

    public String getIp() {
        return geoInfo != null ? geoInfo.getIp() : null;
    }

    public String getIpv6() {
        return geoInfo != null ? geoInfo.getIpv6() : null;
    }

    public Map<String, String> getExtras() {
        // A new map per call; crystal_id is looked up fresh each time.
        Map<String, String> extras = new HashMap<>();
        extras.put("session_id", sessionId);
        extras.put("crystal_id", getCrystalId());
        return extras;
    }

    public List<String> getAudienceTargeting() {
        return new ArrayList<>(audienceTargeting);
    }

    public double getLatitude() {
        return 1.0;
    }

    public double getLongitude() {
        return 0.01;
    }

    private static String digest(String algorithm, String value) {
        if (StringUtils2.isEmpty(value)) {
            return "";
        }
        // "MD5" goes to StringUtils2.md5; any other algorithm name goes to StringUtils2.hash.
        return "MD5".equals(algorithm) ? StringUtils2.md5(value) : StringUtils2.hash(value);
    }

    /** Ready once the placement hierarchy is loaded. */
    public GroupConfig getProfile() {
        return phConfig;
    }

    public TagConfig getSettings() {
        return tagSetting;
    }

    public JSONObject getPlaySettings() {
        return servingConfig != null ? servingConfig.getPlaySettings() : null;
    }

    /** The ids of the ads the app already has, which an ad request names so that they aren't sent again. */
    public List<String> getGuids() {
        // A copy, so callers can't change the seen set through it.
        return new ArrayList<>(seenAds);
    }

    public void addSeenAd(String id) {
        seenAds.add(id);
    }

    public Session getSession() {
        return session;
    }

    public SeenAds getSeenAds() {
        return seenAdsView;
    }

    /** When the SDK started. */
    public class Session {
        public long getStartTime() {
            // Reads the outer instance's startTime.
            return startTime;
        }
    }

    /** The ads seen in this run. */
    public class SeenAds {
        public HashSet<String> getIds() {
            // Returns the live set, so ids added here show up in getGuids.
            return seenAds;
        }
    }
}
