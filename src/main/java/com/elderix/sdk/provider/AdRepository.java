/*
 * Keeps the SDK's in-memory set of ad profiles and ad-unit sources, and saves and restores it
 * through the profile database and the key-value store. It also runs one script provider per
 * provider id, and those providers fetch and resolve ads. Providers report back through
 * onNetworkEvent, which handles ad lists, unit configs, resolved or missing profiles, request
 * stats and readiness; the results update ads and sources and go out as event-bus bundles. A
 * prefetch starts in applyRule and waits in prefetchQueue under a group-priority key, with a
 * 60-second timeout on the worker thread. onProfileReady or onNoProfile then settles it and
 * removes the listener, so each listener is answered at most once. startWorker must run before any
 * worker-bound call, and start or restart hands over a one-shot ReadyListener that notifyReady
 * answers.
 */
package com.elderix.sdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.elderix.script.engine.ScriptEngine;
import com.elderix.sdk.config.BuildConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.event.EventBundles;
import com.elderix.sdk.event.EventTracker;
import com.elderix.sdk.event.RequestParam;
import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.layout.KeyValueStore;
import com.elderix.sdk.listener.SdkClock;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.Ad2.ProfileState;
import com.elderix.sdk.model.Ad2.TimeWindow;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.GroupLock;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.TextFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventDispatcher.EventType;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.c.asset.AdAssetHelper;
import com.elderix.sdk.c.asset.FrequencyCapStore;
import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.config2.AdSourceConfig;
import com.elderix.sdk.config2.AdSettings2;
import com.elderix.sdk.config2.Provider;
import com.elderix.sdk.storage.NetworkDbHelper;
import com.elderix.sdk.storage.RepoDbHelper;
import com.elderix.sdk.ui.view.ad.LayoutFactoryRegistry;
import com.elderix.sdk.util.DeviceInfo2;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaCacheUtil;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves two roles: it listens on the event bus for session end, ad-view attach state and
 * shutdown, and it implements the repository interface that the prefetch planner queries.
 */
public class AdRepository implements EventDispatcher.EventListener, com.elderix.sdk.listener.AdRepository {
    public AdContext context;
    public SdkClock clock;
    public EventHub config;
    public EventDispatcher eventBus;
    public HttpClient engine;
    public EventTracker tracker;
    public AdSourceConfig adSource;
    /**
     * Script providers keyed by provider id. reloadSource and loadFromDb replace the whole set
     * instead of editing it in place.
     */
    public SparseArray<ScriptProvider> adUnits;
    public RepoDbHelper profileDb;
    public NetworkDbHelper sessionDb;
    /**
     * Set once saved profiles are loaded (loadFromDb) or the context was already ready
     * (ensureReady); start and restart choose their path from it.
     */
    public boolean sessionReady;

    /**
     * True only while the worker runs the body of loadFromDb.
     */
    public boolean loading;
    private KeyValueStore storage;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Current ad profiles. publishAds and notifyUnitResolved replace the list, while onAdList,
     * removeAd and ensureReady edit it in place.
     */
    public List<Ad2> ads;
    /**
     * Ad-unit sources, rebuilt in full by onAdUnits and swapped in under this object's lock.
     */
    public List<AdSettings2> sources;
    private boolean shutDown;
    /**
     * Pending prefetch listeners keyed by buildKey(group, unitId), such as "home-12", and guarded
     * by the map's own monitor. An entry leaves through removeProfile or through the clear in
     * reloadSource.
     */
    public final HashMap<String, ResolveListener> prefetchQueue;
    /**
     * Request and response counts per unit per UTC day; loadFromDb loads them and onAdRequest
     * updates them.
     */
    public List<RepoDbHelper.AdUnitStatRow> dailyStats;
    /**
     * Campaign ids whose ad view is attached to a window; cleanupStaleAds keeps their profiles and
     * files.
     */
    public Set<String> playingCampaigns;
    /**
     * Campaign rows by campaign id. Changes are written back through saveCampaignState, which only
     * writes rows whose enabled flag is set.
     */
    public Map<String, RepoDbHelper.CampaignRow> campaignStates;
    /**
     * Set when the ad source's update time or the config id changes, and cleared by every
     * notifyReady.
     */
    private boolean configChanged;
    /**
     * One-shot ready callback; notifyReady calls it and then drops it.
     */
    private ReadyListener callback;
    /**
     * Milliseconds an ad list stays fresh for isAdListExpired; the default 600000 is ten minutes.
     */
    private long adListExpiry;
    /**
     * Milliseconds before shouldRefresh asks for a new ad source; the default 60000 is one minute.
     */
    private long adSourceExpiry;
    private String configId;
    private FrequencyCapStore frequencyCap;
    /**
     * Time each prefetch key was last requested, stamped by applyRule and read by isStale.
     */
    private HashMap<String, Long> lastShownTimes;
    /**
     * Next row id for profiles that are not persisted. It starts at 99999 and counts up, so each
     * such profile gets a distinct id without a database row.
     */
    private int nextUnitId;

    /**
     * Pending timeout runnables by prefetch key, so cancelTimeout can remove them from the worker
     * handler.
     */
    private final HashMap<String, Runnable> timeouts;
    /**
     * Unit ids whose resolve timed out; filled by the timeout in applyRule, read by isEnabledAt
     * and guarded by the set's own monitor.
     */
    private HashSet<Integer> invalidUnits;

    private Runnable cleanupTask;
    private com.elderix.sdk.listener.AdContext requestContext;
    private String adSourceUrl;

    /**
     * The event types this listener takes from the bus; onEvent handles each of them.
     */
    private final EventType[] subscribedEvents = new EventType[] {
        EventType.SESSION_END,
        EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE,
        EventType.SDK_SHUT_DOWN
    };

    /**
     * Flat row describing one ad of a provider, built by getAdsForUnit.
     */
    public static class AdListItem {
        public int unitId;
        public String key;
        public String weight;
        public int profileId;
        public int status;
    }

    /**
     * Answer to start or restart: true when loading finished usable, false when a load step failed
     * or a required setting was missing.
     */
    public interface ReadyListener {
        void onResult(boolean result);
    }
    /**
     * Caller side of a prefetch. getSource supplies the ranking data that containsAd reads,
     * onAdReady receives a resolved profile, and onResolved signals that no profile came.
     */
    public interface ResolveListener {
        void onAdReady(Ad2 ad);
        AdSettings2 getSource();
        void onResolved();
    }

    // --- Constructor & Init ---

    public AdRepository(AdContext context, EventDispatcher eventBus, KeyValueStore storage) {
        // Fallback values are set first; when the context has an ad config, the expiries and
        // config id below are overridden from it.
        this.workerHandler = null;
        this.workerThread = null;
        this.shutDown = false;
        this.configChanged = false;
        this.callback = null;
        this.adListExpiry = 600000L;
        this.adSourceExpiry = 60000L;
        this.configId = null;
        this.frequencyCap = null;
        this.lastShownTimes = null;
        this.nextUnitId = 99999;
        this.timeouts = new HashMap<>();
        this.invalidUnits = new HashSet<>();
        // Shuts down the script engines once no prefetch is pending. It is posted after the guard
        // time and cancelled whenever new work starts.
        this.cleanupTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdRepository.this.adUnits != null) {
                        // The shared engine state is reset before each provider shuts its engine
                        // down.
                        ScriptEngine.reset();
                        for (int i = 0; i < AdRepository.this.adUnits.size(); i++) {
                            AdRepository.this.adUnits.valueAt(i).shutdownEngine();
                        }
                    }
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        };

        this.context = context;
        this.eventBus = eventBus;
        this.storage = storage;
        // Both database helpers are built on the application context.
        this.profileDb = new RepoDbHelper(context.getAppContext());
        this.sessionDb = new NetworkDbHelper(context.getAppContext());
        this.lastShownTimes = new HashMap<>();
        // The thread is only created here; startWorker starts it and builds workerHandler.
        this.workerThread = new HandlerThread("RepositoryThread", 10);
        this.ads = new LinkedList<>();
        this.sources = new LinkedList<>();
        this.prefetchQueue = new HashMap<>();
        this.dailyStats = new LinkedList<>();
        this.playingCampaigns = new HashSet<>();
        this.campaignStates = new HashMap<>();
        this.adListExpiry = context.getAdConfig() != null ? context.getAdConfig().getAdListExpiry() : 600000L;
        this.adSourceExpiry = context.getAdConfig() != null ? context.getAdConfig().getAdSourceExpiry() : 60000L;
        this.configId = context.getAdConfig() != null ? context.getAdConfig().getConfigId() : null;
        // The frequency-cap store reads and writes through the same profile database.
        this.frequencyCap = new FrequencyCapStore(this.profileDb);

        this.eventBus.addListener(this);
    }

    public void setClock(SdkClock sdkClock) {
        this.clock = sdkClock;
    }

    public void setConfig(EventHub eventHub) {
        this.config = eventHub;
    }

    public void setEngine(HttpClient requestEngine) {
        this.engine = requestEngine;
    }

    public void setTracker(EventTracker eventTracker) {
        this.tracker = eventTracker;
    }

    /**
     * Must be called before any worker-bound method. runOnWorker, runDelayed, postDelayed and
     * cancelTask all use workerHandler, which stays null until this runs.
     */
    public void startWorker() {
        this.workerThread.start();
        // The handler only runs posted Runnables and ignores plain messages.
        this.workerHandler = new Handler(this.workerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
            }
        };
        // ensureReady may insert the context's pending ad and mark the session ready, which then
        // steers later start and restart calls.
        ensureReady();
    }

    public MacroValues getSettings() {
        return this.context.getMacros();
    }

    /**
     * Returns the live list, not a copy, so callers see later in-place edits.
     */
    @Override
    public synchronized List<Ad2> getAds() {
        return this.ads;
    }

    /**
     * Linear scan that returns the first profile whose campaign id matches, or null.
     */
    public synchronized Ad2 findAd(String campaignId) {
        Ad2 found = null;
        Iterator<Ad2> it = this.ads.iterator();
        while (it.hasNext()) {
            Ad2 iter = it.next();
            if (iter.getCampaignId().equals(campaignId)) {
                found = iter;
                break;
            }
        }
        return found;
    }

    @Override
    public synchronized List<AdSettings2> getRules() {
        return this.sources;
    }

    /**
     * Returns true when the unit id is in invalidUnits, which only the resolve timeout in
     * applyRule fills.
     */
    @Override
    public boolean isEnabledAt(int key) {
        boolean synchronizedCall;
        synchronized (this.invalidUnits) {
            synchronizedCall = this.invalidUnits.contains(key);
        }
        return synchronizedCall;
    }

    /**
     * Returns false when a pending prefetch in the same group outranks the profile: its source
     * sits in a higher layer, or in the same layer with a larger weighted score. Example: a
     * profile in layer 2 with weight 0.4, against a source in layer 2 with weight 1.0 and
     * computeWeight 0.5, gives 0.5 > 0.4, so the answer is false.
     */
    @Override
    public boolean containsAd(String key, Ad2 profile) {
        int layer = profile.getLayer();
        synchronized (this.prefetchQueue) {
            for (String e : this.prefetchQueue.keySet()) {
                // The group is the part of the queue key before the first dash, compared ignoring
                // case. A bare priority key like "7" compares its number with key.
                if (e.split("-")[0].equalsIgnoreCase(key)) {
                    AdSettings2 source = this.prefetchQueue.get(e).getSource();
                    // The score is computeWeight multiplied by the source's own weight.
                    double weight = computeWeight(this.context.getAdConfig().getWeightFactor(), source, this.context.getDefaultWeight());
                    weight = source.getWeight() * weight;
                    if ((source.getLayer() > layer || (source.getLayer() == layer && weight > profile.getWeightValue()))) {
                        if (BuildConfig.developBuild) {
                            Logger.warn(new StringBuilder().append("    [").append(key).append("][").append(profile.getUnitId() != -1 ? Integer.valueOf(profile.getUnitId()) : profile.getAdName()).append("] locked by[").append(source.getUnitId()).append("]").append(source.getLayer() > layer ? " layer[" + profile.getLayer() + "] < [" + source.getLayer() + "]" : " weight[" + profile.getWeightValue() + "] < [" + weight + "]").append(" in Prefetch").toString());
                        }
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Counts pending prefetches whose group part equals key, ignoring case.
     */
    @Override
    public int getCount(String key) {
        int count = 0;
        synchronized (this.prefetchQueue) {
            for (String e : this.prefetchQueue.keySet()) {
                count = e.split("-")[0].equalsIgnoreCase(key) ? count + 1 : count;
            }
        }
        return count;
    }

    @Override
    public boolean hasKey(String key) {
        boolean containsKey;
        synchronized (this.prefetchQueue) {
            containsKey = this.prefetchQueue.containsKey(key);
        }
        return containsKey;
    }

    /**
     * True only when key was requested less than limit milliseconds ago. Otherwise the stamp is
     * dropped, so later calls return false until applyRule stamps the key again. Example: with
     * limit 5000, a stamp 3000 ms old gives true; at 6000 ms old it gives false and removes the
     * stamp.
     */
    @Override
    public boolean isStale(String key, long limit) {
        boolean stale;
        synchronized (this.lastShownTimes) {
            stale = false;
            if (this.lastShownTimes.containsKey(key)) {
                stale = true;
                if (System.currentTimeMillis() - this.lastShownTimes.get(key).longValue() >= limit) {
                    stale = false;
                }
                if (!stale) {
                    this.lastShownTimes.remove(key);
                }
            }
        }
        return stale;
    }

    /**
     * Blends a smoothed fill rate, (responses + globalWeight) / (requests + globalWeight), with
     * the source's global fill rate, mixed by factor. Example: factor 0.25, 3 responses, 9
     * requests, globalWeight 1 and global fill 0.8 give 0.75 × 0.4 + 0.25 × 0.8 = 0.5. With no
     * counts yet, the ratio is 1 for any nonzero globalWeight.
     */
    @Override
    public double computeWeight(double factor, AdSettings2 source, double globalWeight) {
        return (1.0d - factor) * ((source.getResponseCount() + globalWeight) / (source.getRequestCount() + globalWeight)) + source.getGlobalFillRate() * factor;
    }

    @Override
    public void setValue(int profileId, String json) {
        this.profileDb.updateResponse(profileId, json);
    }

    /**
     * Example: group "home" and priority 12 give "home-12", while an empty group gives just "12".
     * removeProfile, cancelTimeout and containsAd all split on this dash.
     */
    @Override
    public String buildKey(String group, int priority) {
        return StringUtils2.isEmpty(group) ? new StringBuilder().append("").append(priority).toString() : new StringBuilder().append(group).append("-").append(priority).toString();
    }

    /**
     * Removes the first timeout whose key equals key, or whose part after the first dash does; for
     * example, "12" matches "home-12". Only one entry is cancelled per call.
     */
    private void cancelTimeout(String key) {
        Iterator<String> it = this.timeouts.keySet().iterator();
        while (it.hasNext()) {
            String guardKey = it.next();
            String[] parts = guardKey.split("-");
            if (guardKey.equals(key) || (parts.length > 1 && parts[1].equals(key))) {
                this.workerHandler.removeCallbacks(this.timeouts.get(guardKey));
                it.remove();
                return;
            }
        }
    }

    /**
     * Settles a pending prefetch with a profile. When the queue is then empty, cleanupTask is
     * posted after the guard time.
     */
    private void onProfileReady(String guardKey, Ad2 profile) {
        cancelTimeout(guardKey);
        ResolveListener callback = removeProfile(guardKey);
        if (callback != null) {
            callback.onAdReady(profile);
        }
        if (this.prefetchQueue.isEmpty()) {
            postDelayed(this.cleanupTask, getGuardTime());
        }
    }

    /**
     * Settles a pending prefetch without a profile and tells bus listeners that the group's unit
     * finished resolving.
     */
    private void onNoProfile(String group, int unitKey, String guardKey) {
        cancelTimeout(guardKey);
        ResolveListener callback = removeProfile(guardKey);
        if (callback != null) {
            callback.onResolved();
        }
        // The resolve-complete event is only sent when there is a bus and group is not empty.
        if (!(this.eventBus == null || StringUtils2.isEmpty(group))) {
            Bundle data = new Bundle();
            data.putInt("type", EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
            data.putString("group", group);
            data.putInt("unit_id", unitKey);
            this.eventBus.dispatch(data);
        }
        if (this.prefetchQueue.isEmpty()) {
            postDelayed(this.cleanupTask, getGuardTime());
        }
    }

    /**
     * A key with a dash takes that exact entry. A bare key takes the first queued key that has a
     * dash-separated part equal to it, so "12" finds "home-12" as well as a queued "12". The entry
     * leaves the queue, so a second settle for the same key finds nothing and calls no listener.
     */
    private ResolveListener removeProfile(String key) {
        ResolveListener callback;
        if (key == null) {
            callback = null;
        } else {
            synchronized (this.prefetchQueue) {
                if (key.indexOf("-") != -1) {
                    callback = this.prefetchQueue.get(key);
                    if (callback != null) {
                        this.prefetchQueue.remove(key);
                    }
                } else {
                    for (String queuedKey : this.prefetchQueue.keySet()) {
                        String[] groups = queuedKey.split("-");
                        for (String part : groups) {
                            if (part.equals(key)) {
                                callback = this.prefetchQueue.get(queuedKey);
                                if (callback != null) {
                                    this.prefetchQueue.remove(queuedKey);
                                    return callback;
                                }
                            }
                        }
                    }
                    callback = null;
                }
            }
        }
        return callback;
    }

    /**
     * Starts a prefetch for source. If no script provider exists for its provider id, nothing is
     * queued and listener is never called. Otherwise listener waits under buildKey(group, unitId)
     * until the provider answers through onNetworkEvent or the 60-second timeout settles it.
     */
    @Override
    public void applyRule(final AdSettings2 source, ResolveListener listener, final JSONObject extra, final String group) {
        // New work keeps the engines alive, so any posted teardown is withdrawn.
        cancelTask(this.cleanupTask);
        final ScriptProvider adUnit = this.adUnits.get(source.getProviderId());
        if (adUnit != null) {
            final String key = buildKey(group, source.getUnitId());
            synchronized (this.prefetchQueue) {
                this.prefetchQueue.put(key, listener);
            }
            // Stamps the request time on the source and in lastShownTimes, which isStale reads.
            source.setEndTime(System.currentTimeMillis());
            synchronized (this.lastShownTimes) {
                this.lastShownTimes.put(key, Long.valueOf(System.currentTimeMillis()));
            }
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A repeat request for the same key replaces the earlier timeout instead
                        // of adding a second one.
                        AdRepository.this.cancelTimeout(key);
                        Runnable timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the answer came first, the entry is already gone and the
                                    // timeout does nothing.
                                    synchronized (AdRepository.this.prefetchQueue) {
                                        if (!AdRepository.this.prefetchQueue.containsKey(key)) {
                                            return;
                                        }
                                    }
                                    synchronized (AdRepository.this.invalidUnits) {
                                        if (BuildConfig.developBuild) {
                                            Logger.warn("    [" + group + "][" + source.getUnitId() + "] is not valid for resolving");
                                        }
                                        // The unit is remembered as invalid, and isEnabledAt
                                        // reports it from then on.
                                        AdRepository.this.invalidUnits.add(Integer.valueOf(source.getUnitId()));
                                    }
                                    AdRepository.this.onNoProfile(group, source.getUnitId(), key);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        };
                        AdRepository.this.timeouts.put(key, timeoutTask);
                        // The timeout is armed before resolveUnit, so a request whose answer never
                        // arrives is still settled.
                        AdRepository.this.workerHandler.postDelayed(timeoutTask, 60000L);
                        adUnit.resolveUnit(source, extra);
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            });
        }
    }

    /**
     * Runs task inline when already on the worker thread, which keeps it in order with the
     * caller's own work; otherwise it posts task. In both cases exceptions are logged, not thrown.
     */
    public void runOnWorker(final Runnable task) {
        if (this.workerThread.getThreadId() == Thread.currentThread().getId()) {
            runSafely(task);
        } else {
            this.workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdRepository.this.runSafely(task);
                }
            });
        }
    }

    /**
     * Wraps task so that a throw is logged instead of reaching the looper.
     */
    public void runDelayed(final Runnable task, long delay) {
        this.workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRepository.this.runSafely(task);
            }
        }, delay);
    }

    /**
     * Posts task unwrapped, so cancelTask can later remove this same Runnable instance;
     * cleanupTask catches its own errors.
     */
    public void postDelayed(Runnable task, long delay) {
        this.workerHandler.postDelayed(task, delay);
    }

    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Only removes posts of this exact Runnable. Tasks wrapped by runDelayed or runOnWorker are
     * different objects and stay queued.
     */
    public void cancelTask(Runnable task) {
        this.workerHandler.removeCallbacks(task);
    }

    /**
     * Entry point for messages from a script provider, dispatched on the "type" field. Nothing is
     * handled while the context reports ready, and any parse or handler error goes to
     * ErrorReporter.
     */
    public void onNetworkEvent(int providerId, JSONObject result, HashMap<String, ScriptProvider.CachedValue> cache) {
        try {
            if (!this.context.isReady()) {
                String type = result.getString("type");
                if (type.equals("UPDATE_AD_LIST")) {
                    onAdList(providerId, result.getJSONObject("adlist"));
                } else if (type.equals("UPDATE_AD_UNIT")) {
                    onAdUnits(providerId, result.getJSONArray("units"));
                } else if (type.equals("NEW_AD_PROFILE")) {
                    // cache holds adapters built by the provider, which handleProfile may claim by
                    // key.
                    handleProfile(providerId, result.getInt("unit_id"), result.optString("placement_group"), result.optString("placement"), result.getJSONObject("profile"), cache);
                } else if (type.equals("NO_AD_PROFILE")) {
                    onNoAdProfile(providerId, result.getInt("unit_id"), result.optString("placement_group"));
                } else if (type.equals("ADREQ")) {
                    onAdRequest(providerId, result.getJSONObject("props"));
                } else if (type.equals("SLEEP")) {
                    updateSleepTime(providerId, result.getInt("unit_id"), result.getLong("get_up_time"));
                } else if (type.equals("READY")) {
                    // Readiness is only announced when every provider reports ready; each READY
                    // message checks all of them again.
                    boolean inReady = true;
                    for (int i = 0; i < this.adUnits.size(); i++) {
                        inReady &= this.adUnits.valueAt(i).isReady();
                    }
                    if (inReady) {
                        notifyReady(true);
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // Saves the engine state under the network key for provider 0 with
                                // ".script", the same key that restart loads from.
                                String key = AdRepository.this.getStorage().networkKey(0, ".script");
                                AdRepository.this.getStorage().validateAndPut(key, ScriptEngine.getState().toString());
                            }
                        });
                        // No prefetch is pending right after startup, so the engines may be torn
                        // down after the guard time.
                        postDelayed(this.cleanupTask, getGuardTime());
                    }
                } else {
                    Logger.warn("Receive unknown event(%s) from network(%d) : %s", type, Integer.valueOf(providerId), result.toString());
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Sets the wake-up time on the first source that matches both provider and unit id; unknown
     * pairs are ignored.
     */
    private void updateSleepTime(int providerId, int unitId, long wakeTime) {
        for (AdSettings2 source : this.sources) {
            if (source.getProviderId() == providerId && source.getUnitId() == unitId) {
                source.setWakeUpTime(wakeTime);
                return;
            }
        }
    }

    /**
     * Adds a fresh campaign row only when none exists, so a campaign seen again keeps its
     * counters. store becomes the row's enabled flag, which decides whether saveCampaignState
     * writes the row.
     */
    private void createCampaignState(String campaignId, int status, int allowedImpression, boolean store) {
        if (this.campaignStates.get(campaignId) == null) {
            RepoDbHelper.CampaignRow state = new RepoDbHelper.CampaignRow();
            state.campaignId = campaignId;
            state.lastView = 0L;
            state.reused = 0;
            state.totalFileSize = 0L;
            state.status = status;
            state.totalImpression = 0;
            state.totalClick = 0;
            state.allowedImpression = allowedImpression;
            state.enabled = store;
            this.campaignStates.put(campaignId, state);
            saveCampaignState(campaignId, state);
        }
    }

    /**
     * Updates the status, reuse flag and file size of a known campaign and saves it; unknown ids
     * are ignored.
     */
    private void updateCampaignState(String campaignId, int status, boolean reused, long fileSize) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.status = status;
            state.reused = reused ? 1 : 0;
            state.totalFileSize = fileSize;
            saveCampaignState(campaignId, state);
        }
    }

    /**
     * Status-only form of updateCampaignState; unknown ids are ignored.
     */
    private void updateCampaignStatus(String campaignId, int status) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.status = status;
            saveCampaignState(campaignId, state);
        }
    }

    public synchronized void clearProfiles() {
        this.profileDb.clearAll();
    }

    public synchronized void clearSessions() {
        this.sessionDb.clearPreferences();
    }

    /**
     * Counts one play: stamps lastView with the context clock, raises the impression count and
     * spends one unit of the allowance. Example: an allowance of 1 becomes 0 and the campaign
     * turns MARK_DELETED, while an allowance of -1 is left as it is and never causes deletion
     * here.
     */
    public synchronized void markPlayed(String campaignId) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.lastView = this.context.getClock().getCurrentTime();
            state.totalImpression++;
            if (state.allowedImpression != -1 && state.allowedImpression > 0) {
                state.allowedImpression--;
            }
            if (state.allowedImpression == 0) {
                state.status = ProfileState.MARK_DELETED.ordinal();
            }
            long currTime = System.currentTimeMillis();
            // Only the first profile of the campaign gets the new values and the frequency-cap
            // record.
            for (Ad2 profile : this.ads) {
                if (profile.getCampaignId().equals(campaignId)) {
                    // Frequency caps are only recorded for persisted profiles.
                    if (profile.isPersisted()) {
                        this.frequencyCap.recordPlayed(profile.getUnitId(), profile.getFrequencyCaps().getKeys(), currTime);
                    }
                    // Status is stored as a ProfileState ordinal, so reordering the enum constants
                    // would map stored rows to other states.
                    profile.setStatus(ProfileState.values()[state.status]);
                    profile.setLastView(state.lastView);
                    profile.setTotalImpression(state.totalImpression);
                    profile.setRemainingPlays(state.allowedImpression);
                    break;
                }
            }
            saveCampaignState(campaignId, state);
        }
    }

    /**
     * Raises the campaign's click count, copies it to the first matching profile and saves the
     * row.
     */
    public synchronized void markShown(String campaignId) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.totalClick++;
            Iterator<Ad2> it = this.ads.iterator();
            while (it.hasNext()) {
                Ad2 profile = it.next();
                if (profile.getCampaignId().equals(campaignId)) {
                    profile.setTotalClick(state.totalClick);
                    break;
                }
            }
            saveCampaignState(campaignId, state);
        }
    }

    /**
     * A source passes when video playback is supported or the source has no video, and a layout
     * for card VAST video or native video is registered.
     */
    private boolean isSourceAllowed(AdSettings2 source) {
        return (DeviceInfo2.isVideoSupported() || !source.hasVideo()) && (LayoutFactoryRegistry.getSupportedTypes().get(AdFormat.CARD_VIDEO_VAST.ordinal())
                || LayoutFactoryRegistry.getSupportedTypes().get(AdFormat.NATIVE_VIDEO.ordinal()));
    }

    /**
     * A profile passes when video is supported or its format is not video, the ad config does not
     * block its format, and a layout is registered for the format; otherwise the answer is false.
     */
    private boolean isAdAllowed(Ad2 profile) {
        return (DeviceInfo2.isVideoSupported() || !AdFormat.isVideo(profile.getFormat())) && (this.context.getAdConfig() == null || !this.context.getAdConfig().isFormatBlocked(profile.getFormat()))
                ? LayoutFactoryRegistry.getSupportedTypes().get(profile.getFormat().ordinal()) : false;
    }

    /**
     * Merges a provider's new ad list into ads. New entries get a NEED_CREATIVE campaign row.
     * Entries already present with the same provider and unit id take over the stored status and
     * counters, and their cache state is checked again. Ads of this provider that are missing from
     * the list are marked deleted, and the raw list is then stored and published.
     */
    private void onAdList(int providerId, JSONObject data) {
        try {
            AdList adList = AdList.parse(data);
            // Profiles this device cannot show are dropped before merging.
            List<Ad2> allowed = new LinkedList<>();
            for (Ad2 item : adList.getItems()) {
                if (isAdAllowed(item)) {
                    allowed.add(item);
                }
            }
            for (Ad2 ad : allowed) {
                Ad2 dup = null;
                for (Ad2 existing : this.ads) {
                    if (existing.getProviderId() == providerId && ad.getUnitId() == existing.getUnitId()) {
                        dup = existing;
                        break;
                    }
                }
                if (dup == null) {
                    createCampaignState(ad.getCampaignId(), ProfileState.NEED_CREATIVE.ordinal(), ad.getAllowedImpression(), ad.isPersisted());
                    ad.setStatus(ProfileState.NEED_CREATIVE);
                    this.ads.add(ad);
                    this.config.removeReported(ad);
                } else {
                    // A fully cached creative is prepared again; if preparation fails, the
                    // campaign goes back to NEED_CREATIVE.
                    if (MediaCacheUtil.isFullyCached(this.config.getContext(), ad.getAssets())) {
                        if (!AdAssetHelper.prepareVideoAssets(this.config.getContext(), ad, this.context.getAdConfig().getCacheConfig().getPrepareTimeout())) {
                            this.config.removeReported(dup);
                            updateCampaignStatus(ad.getCampaignId(), ProfileState.NEED_CREATIVE.ordinal());
                            Logger.warn("Post processing error");
                        } else {
                            updateCampaignStatus(ad.getCampaignId(), ProfileState.READY.ordinal());
                        }
                    } else if (dup.getStatus() != ProfileState.NEED_CREATIVE) {
                        this.config.removeReported(dup);
                        updateCampaignStatus(ad.getCampaignId(), ProfileState.NEED_CREATIVE.ordinal());
                    }
                    // Remaining plays carry over from the replaced entry.
                    ad.setRemainingPlays(dup.getRemainingPlays());
                    RepoDbHelper.CampaignRow state = this.campaignStates.get(ad.getCampaignId());
                    if (state != null) {
                        ad.setStatus(ProfileState.values()[state.status]);
                        ad.setLastView(state.lastView);
                        ad.setTotalImpression(state.totalImpression);
                        ad.setPlayCount(state.totalImpression);
                        ad.setTotalClick(state.totalClick);
                        // A server allowance of -1 keeps the stored remaining allowance. A value that
                        // differs from the previous list's allowance replaces it.
                        if (!(ad.getAllowedImpression() == -1 || ad.getAllowedImpression() == dup.getAllowedImpression())) {
                            state.allowedImpression = ad.getAllowedImpression();
                            updateCampaignStatus(ad.getCampaignId(), ad.getStatus().ordinal());
                        }
                    }
                    // The old object is removed and the new one is appended at the end of the
                    // list.
                    this.ads.remove(dup);
                    this.ads.add(ad);
                }
                // Frequency caps of every merged ad, new or existing, are loaded into the cap
                // store.
                for (String key : ad.getFrequencyCaps().getKeys()) {
                    this.frequencyCap.put(key, ad.getFrequencyCaps().getCap(key));
                }
            }
            // Only profiles of this provider with a row id of -1 or below are checked against the
            // new list, and one not found is marked deleted once.
            for (Ad2 allowAd : this.ads) {
                if (allowAd.getProviderId() == providerId && allowAd.getRowId() <= -1) {
                    boolean found = false;
                    Iterator<Ad2> it = allowed.iterator();
                    while (it.hasNext()) {
                        Ad2 other = it.next();
                        if (allowAd.getProviderId() == providerId && allowAd.getUnitId() == other.getUnitId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!(found || allowAd.getStatus() == ProfileState.MARK_DELETED)) {
                        updateCampaignStatus(allowAd.getCampaignId(), ProfileState.MARK_DELETED.ordinal());
                        allowAd.setStatus(ProfileState.MARK_DELETED);
                        this.config.removeReported(allowAd);
                    }
                }
            }
            // Stored under the provider's network key, where loadAdList and isAdListExpired look
            // for it.
            this.storage.validateAndPut(this.storage.networkKey(providerId, ".ad_list"), data.toString());
            publishAds(this.ads);
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Rebuilds sources. Sources of other providers are kept as clones with counters and wake-up
     * time reset, and this provider's units are parsed from JSON. Counts from dailyStats are then
     * added back, so each source's totals cover all retained days.
     */
    private void onAdUnits(int providerId, JSONArray units) {
        List<AdSettings2> newSources = new LinkedList<>();
        for (AdSettings2 source : this.sources) {
            if (source.getProviderId() != providerId) {
                try {
                    AdSettings2 copy = (AdSettings2) source.clone();
                    copy.setRequestCount(0);
                    copy.setResponseCount(0);
                    copy.setWakeUpTime(0L);
                    newSources.add(copy);
                } catch (CloneNotSupportedException e) {
                    Logger.logException(e);
                }
            }
        }
        // Units are read from last to first. A unit that fails to parse is reported and skipped,
        // and the rest are still read.
        for (int i = units.length() - 1; i >= 0; i--) {
            JSONObject unit = units.optJSONObject(i);
            if (unit != null) {
                try {
                    AdSettings2 source = new AdSettings2();
                    source.setUnitId(unit.getInt("unit_id"));
                    source.setProviderId(unit.getInt("provider_id"));
                    JSONArray groupArray = unit.getJSONArray("placement_groups");
                    String[] groups = new String[groupArray.length()];
                    for (int j = groupArray.length() - 1; j >= 0; j--) {
                        groups[j] = groupArray.getString(j);
                    }
                    source.setPlacementGroups(groups);
                    // weight, type, pkey, props, unit_id, provider_id and placement_groups are
                    // required. The opt calls supply defaults such as layer 2, global fill rate
                    // 1.0 and has_video true.
                    source.setWeight(unit.getDouble("weight"));
                    source.setType(unit.getString("type"));
                    source.setPkey(unit.getString("pkey"));
                    source.setProps(unit.getJSONObject("props"));
                    source.setWakeUpTime(unit.optLong("get_up_time", 0L));
                    source.setHasVideo(unit.optBoolean("has_video", true));
                    source.setDynamicPrice(unit.optBoolean("is_dynamic_price", false));
                    source.setRequestCount(0);
                    source.setResponseCount(0);
                    source.setGuardTime(unit.optLong("guard_time", 0L));
                    source.setGlobalFillRate(unit.optDouble("global_fill_rate", 1.0));
                    source.setAudienceTargeting(Ad2.AudienceTargeting.parse(unit.optJSONObject("audience_targeting")));
                    source.setLayer(unit.optInt("layer", 2));
                    source.setImpressionSetting(Ad2.ImpressionSetting.parse(unit.optJSONObject("impression_setting")));
                    // The last request time carries over from the current source with the same
                    // unit id.
                    for (AdSettings2 existing : this.sources) {
                        if (existing.getUnitId() == source.getUnitId()) {
                            source.setEndTime(existing.getEndTime());
                            break;
                        }
                    }
                    if (isSourceAllowed(source)) {
                        newSources.add(source);
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(this.eventBus, e);
                }
            }
        }
        // Example: stat rows of 40 requests and 10 responses, and of 60 requests and 20 responses,
        // give the source 100 requests and 30 responses.
        for (RepoDbHelper.AdUnitStatRow stat : this.dailyStats) {
            for (AdSettings2 source : newSources) {
                if (source.getUnitId() == stat.id) {
                    source.setRequestCount(source.getRequestCount() + stat.request);
                    int responses = source.getResponseCount();
                    source.setResponseCount(stat.response + responses);
                    break;
                }
            }
        }
        // The swap and the change event happen under this object's lock, the same lock getRules
        // uses.
        synchronized (this) {
            this.sources = newSources;
            if (this.eventBus != null) {
                Bundle changedEvent = new Bundle();
                changedEvent.putInt("type", EventType.DATA_AD_SOURCE_CONFIG_CHANGED.ordinal());
                this.eventBus.dispatch(changedEvent);
            }
        }
    }

    /**
     * Marks the first profile with ad's campaign id READY, copies its owner to ad, and saves the
     * reuse flag and file size. With no such profile, or no ads at all, ad is flagged not ready
     * and false is returned.
     */
    public boolean markReadyIfCached(Ad2 ad, boolean prepared, long size) {
        if (this.ads == null || this.ads.size() <= 0) {
            ad.setReady(false);
            return false;
        }
        Iterator<Ad2> it = this.ads.iterator();
        while (it.hasNext()) {
            Ad2 profile = it.next();
            if (profile.getCampaignId().equals(ad.getCampaignId())) {
                profile.setStatus(ProfileState.READY);
                ad.setStatus(ProfileState.READY);
                ad.setOwner(profile.getOwner());
                updateCampaignState(ad.getCampaignId(), ProfileState.READY.ordinal(), prepared, size);
                return true;
            }
        }
        ad.setReady(false);
        return false;
    }

    /**
     * Sends every profile of the campaign back to NEED_CREATIVE, and ad itself as well.
     */
    public void markNeedCreative(Ad2 ad) {
        if (this.ads != null && this.ads.size() > 0) {
            Iterator<Ad2> it = this.ads.iterator();
            while (it.hasNext()) {
                Ad2 profile = it.next();
                if (profile.getCampaignId().equals(ad.getCampaignId())) {
                    profile.setStatus(ProfileState.NEED_CREATIVE);
                    updateCampaignStatus(ad.getCampaignId(), ProfileState.NEED_CREATIVE.ordinal());
                }
            }
        }
        ad.setStatus(ProfileState.NEED_CREATIVE);
    }

    /**
     * Sets each ad's duration, then replaces ads with newList and announces the change on the bus.
     */
    private void publishAds(List<Ad2> newList) {
        long defaultDuration = this.context.getAdConfig().getDefaultDuration();
        for (Ad2 ad : newList) {
            applyVideoDuration(ad, defaultDuration);
        }
        this.ads = newList;
        if (this.eventBus != null) {
            Bundle updatedEvent = new Bundle();
            updatedEvent.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            this.eventBus.dispatch(updatedEvent);
        }
    }

    /**
     * Installs newList and sends the list-change event flagged as unit-resolved. When group is
     * set, it also sends a resolve-complete event with the placement, provider and unit.
     */
    private void notifyUnitResolved(List<Ad2> newList, String group, String placement, int providerId, int unitKey) {
        this.ads = newList;
        if (this.eventBus != null) {
            Bundle updatedEvent = new Bundle();
            updatedEvent.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
            updatedEvent.putInt("is_unit_resolved", 1);
            this.eventBus.dispatch(updatedEvent);
            if (!StringUtils2.isEmpty(group)) {
                Bundle resolveEvent = new Bundle();
                resolveEvent.putInt("type", EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
                resolveEvent.putString("group", group);
                if (!StringUtils2.isEmpty(placement)) {
                    resolveEvent.putString("placement", placement);
                }
                resolveEvent.putInt("provider_id", providerId);
                resolveEvent.putInt("unit_id", unitKey);
                resolveEvent.putInt("is_unit_resolved", 1);
                this.eventBus.dispatch(resolveEvent);
            }
        }
    }

    /**
     * Answers whether the campaign can be shown in the named placement now. The profile must
     * exist, be fully cached and be READY. One of its groups must contain the placement, and it
     * must be active at the clock time. It must carry no excluded tag, an ad config must be
     * present, and no skip rule may apply. A throw is reported and answers false.
     */
    public boolean isAdReady(String groupName, String campaignId) {
        try {
            Ad2 targetProfile = findAd(campaignId);
            if (targetProfile == null || !MediaCacheUtil.isFullyCached(this.config.getContext(), targetProfile.getAssets())) {
                return false;
            }
            if (targetProfile.getStatus() != ProfileState.READY) {
                return false;
            }
            PlacementGroup placementGroup = this.context.getPlacementByName(groupName);
            if (placementGroup == null || placementGroup.getName() == null) {
                return false;
            }
            boolean passGroupCheck = false;
            // The placement has to belong to at least one group the profile lists.
            for (String name : targetProfile.getPlacementGroups()) {
                PlacementGroup group = this.context.getGroupByName(name);
                if (group != null && group.hasPlacement(groupName)) {
                    passGroupCheck = true;
                    break;
                }
            }
            if (!passGroupCheck) {
                return false;
            }
            long currentTime = this.context.getClock().getCurrentTime();
            if (!AdAssetHelper.isActiveAt(targetProfile, currentTime)) {
                return false;
            }
            List<String> extcludeTags = this.context.getExcludedTags();
            Set<String> excludeTags = new HashSet<>();
            for (String tag : extcludeTags) {
                excludeTags.add(tag);
            }
            if (!AdAssetHelper.passesTagFilter(targetProfile.getTagSource(), excludeTags)) {
                return false;
            }
            AdConfig2 sdkSettings = this.context.getAdConfig();
            if (sdkSettings == null) {
                return false;
            }
            // The skip check gets the placement group's interval, the weekday, the exclusions, the
            // frequency caps and the session count.
            return !AdAssetHelper.shouldSkip(targetProfile, currentTime, sdkSettings.getGroupInterval(placementGroup.getName()), this.context.getDayOfWeek(), false, this.context.getExcludedList(), this.frequencyCap, this.config.getSessionCount());
        } catch (Throwable t) {
            ErrorReporter.reportError(this.eventBus, t);
            return false;
        }
    }

    /**
     * Drops every profile's group owner. This method locks the list object itself rather than the
     * repository.
     */
    @Override
    public void clear() {
        synchronized (this.ads) {
            Iterator<Ad2> it = this.ads.iterator();
            while (it.hasNext()) {
                it.next().setOwner((GroupLock) null);
            }
        }
        if (BuildConfig.developBuild) {
            Logger.warn("    reset All Prefetch owner ");
        }
    }

    /**
     * On the worker, frees only the profiles whose owner is groupName.
     */
    public void releaseOwner(final String groupName) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<Ad2> it = AdRepository.this.ads.iterator();
                    while (it.hasNext()) {
                        Ad2 ad = it.next();
                        if (ad.getOwner() != null && ad.getOwner().getGroup().equals(groupName)) {
                            ad.setOwner((GroupLock) null);
                            if (BuildConfig.developBuild) {
                                Logger.warn("    [" + groupName + "][" + ad.getAdName() + "] Prefetch release owner " + groupName);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Lock time for a group: its last update from the clock, or ten minutes from now (600000 ms)
     * when the clock has none (0).
     */
    @Override
    public long getLong(String settingsKey) {
        long expiredTime = this.clock.getLastUpdate(settingsKey);
        if (expiredTime == 0) {
            return this.clock.getCurrentTime() + 600000L;
        }
        return expiredTime;
    }

    /**
     * Turns a NEW_AD_PROFILE answer into a profile. An adapter-backed profile must find a
     * CustomEventAdapter in the cache under its key, and that adapter is then taken out of the
     * cache. If the placement is not blocked, the profile gets a row id and a group owner. If it
     * is allowed, it also gets a campaign row and caps, and joins a copied list.
     */
    private void handleProfile(int providerId, int unitKey, String group, String placement, JSONObject response, HashMap<String, ScriptProvider.CachedValue> childProcesses) {
        String key = buildKey(group, unitKey);
        boolean newUnit = false;
        List<Ad2> newList = null;
        Ad2 profile = null;
        try {
            profile = Ad2.parse(response);
            if (profile != null) {
                String adapterKey = profile.getAdapterKey();
                if (adapterKey != null) {
                    if (childProcesses == null || !childProcesses.containsKey(adapterKey)) {
                        // Returning here still runs the finally block, which settles the request
                        // as having no profile.
                        return;
                    }
                    Object adapter = childProcesses.get(adapterKey).getValue();
                    if (!(adapter instanceof CustomEventAdapter)) {
                        return;
                    }
                    profile.setAdapter((CustomEventAdapter) adapter);
                    // The adapter is removed from the cache once a profile holds it.
                    childProcesses.remove(adapterKey);
                }
                if (!isPlacementBlocked(profile.getPlacementKey())) {
                    int rowId;
                    // Persisted profiles get their database row id; others get the next id from
                    // nextUnitId, so 99999, then 100000, and so on.
                    if (profile.isPersisted()) {
                        rowId = this.profileDb.insertResponse(response.toString());
                    } else {
                        rowId = this.nextUnitId;
                        this.nextUnitId++;
                    }
                    profile.setRowId(rowId);
                    if (!StringUtils2.isEmpty(group)) {
                        GroupLock owner = new GroupLock();
                        owner.setGroup(group);
                        // The lock time comes from getLong(group).
                        owner.setLock(getLong(group));
                        profile.setOwner(owner);
                        if (BuildConfig.developBuild) {
                            Logger.warn("    [" + group + "][" + profile.getAdName() + "] Prefetch add owner " + owner.toString());
                        }
                    }
                    if (isAdAllowed(profile)) {
                        applyVideoDuration(profile, this.context.getAdConfig().getDefaultDuration());
                        // The current list is copied instead of edited; notifyUnitResolved then
                        // swaps the copy in.
                        newList = new LinkedList<>();
                        newList.addAll(this.ads);
                        newList.add(profile);
                        createCampaignState(profile.getCampaignId(), profile.getStatus().ordinal(), profile.getAllowedImpression(), profile.isPersisted());
                        if (profile.isPersisted()) {
                            for (String counterKey : profile.getFrequencyCaps().getKeys()) {
                                this.frequencyCap.put(counterKey, profile.getFrequencyCaps().getCap(counterKey));
                            }
                        }
                        newUnit = true;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        } finally {
            // The pending request is always settled, with the new profile or without one.
            try {
                if (newUnit) {
                    notifyUnitResolved(newList, group, placement, providerId, unitKey);
                    onProfileReady(key, profile);
                } else {
                    onNoProfile(group, unitKey, key);
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(this.eventBus, e);
            }
        }
    }

    /**
     * Settles a NO_AD_PROFILE answer under the same key that applyRule used.
     */
    private void onNoAdProfile(int providerId, int unitId, String group) {
        Logger.warn("onNoAdProfile for provider (%d) : \n%d, %s", Integer.valueOf(providerId), Integer.valueOf(unitId), group);
        try {
            onNoProfile(group, unitId, buildKey(group, unitId));
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Records one ad request result from a provider. It forwards props, with the provider id
     * added, as an AD_NETWORK_REQUEST event, then counts the request in today's stat row and in
     * the unit's source.
     */
    private void onAdRequest(int providerId, JSONObject props) {
        try {
            EventBundles.put(props, RequestParam.PROVIDER_ID, providerId);
            if (this.eventBus != null) {
                Bundle requestEvent = new Bundle();
                requestEvent.putString("props", props.toString());
                requestEvent.putInt("type", EventType.AD_NETWORK_REQUEST.ordinal());
                this.eventBus.dispatch(requestEvent);
            }
            long currentTime = System.currentTimeMillis();
            // Start of the current UTC day. Example: 90000000 ms since the epoch gives 86400000.
            long dayFrom = currentTime - currentTime % 86400000L;
            int unitId = props.getInt("unit_id");
            // A result of 1 counts as a response.
            int success = props.getInt("result");
            RepoDbHelper.AdUnitStatRow targetStat = null;
            for (RepoDbHelper.AdUnitStatRow stat : this.dailyStats) {
                if (stat.id == unitId && stat.date == dayFrom) {
                    targetStat = stat;
                    break;
                }
            }
            if (targetStat == null) {
                targetStat = new RepoDbHelper.AdUnitStatRow();
                targetStat.id = unitId;
                targetStat.date = dayFrom;
                targetStat.request = 0;
                targetStat.response = 0;
                this.dailyStats.add(targetStat);
            }
            targetStat.request++;
            if (success == 1) {
                targetStat.response++;
            }
            // The full counts for the day are written each time.
            this.profileDb.insertAdUnitStat(targetStat.id, targetStat.date, targetStat.request, targetStat.response);
            for (AdSettings2 source : this.sources) {
                if (source.getUnitId() == targetStat.id) {
                    source.setRequestCount(source.getRequestCount() + 1);
                    if (success == 1) {
                        source.setResponseCount(source.getResponseCount() + 1);
                    }
                    // Only the first source with this unit id is counted.
                    return;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Lists the ads of one provider as flat rows with weight, row id and status ordinal.
     */
    public List<AdListItem> getAdsForUnit(int provider) {
        List<AdListItem> result = new LinkedList<>();
        for (Ad2 inList : this.ads) {
            if (inList.getProviderId() == provider) {
                AdListItem item = new AdListItem();
                item.unitId = provider;
                item.key = String.valueOf(inList.getUnitId());
                item.weight = String.valueOf(inList.getWeight());
                item.profileId = inList.getRowId();
                item.status = inList.getStatus().ordinal();
                result.add(item);
            }
        }
        return result;
    }

    /**
     * For an ADLIST provider, appends its stored ad list to targetList, preparing the fully cached
     * ads again and setting their campaign status. Other provider types add nothing.
     */
    private void loadAdList(Provider provider, List<Ad2> targetList) {
        if (provider.type.equals("ADLIST")) {
            try {
                JSONObject listJson = getAdListJson(provider.providerId);
                if (listJson != null) {
                    AdList list = AdList.parse(listJson);
                    if (list != null) {
                        for (Ad2 ad : list.getItems()) {
                            if (MediaCacheUtil.isFullyCached(this.config.getContext(), ad.getAssets())) {
                                if (!AdAssetHelper.prepareVideoAssets(this.config.getContext(), ad, this.context.getAdConfig().getCacheConfig().getPrepareTimeout())) {
                                    updateCampaignStatus(ad.getCampaignId(), ProfileState.NEED_CREATIVE.ordinal());
                                    Logger.warn("Post processing error");
                                } else {
                                    updateCampaignStatus(ad.getCampaignId(), ProfileState.READY.ordinal());
                                }
                            }
                            // Every parsed ad is appended, whether it is cached or not.
                            targetList.add(ad);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(this.eventBus, e);
            }
        }
    }

    public JSONObject getAdListJson(int providerId) {
        return this.storage.getNetworkJson(providerId, ".ad_list");
    }

    /**
     * On the worker, builds a new set of script providers from the ad source, loading the stored
     * copy when none is in memory, and starts them. Pending prefetches are answered with
     * onResolved and dropped. After the swap, the old providers are stopped.
     */
    private void reloadSource() {
        cancelTask(this.cleanupTask);
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    if (AdRepository.this.adSource == null) {
                        JSONObject adSource = AdRepository.this.storage.getJson(".ad_source");
                        if (adSource != null) {
                            AdRepository.this.adSource = AdSourceConfig.parse(adSource);
                        }
                    }
                    SparseArray<ScriptProvider> provider = new SparseArray<>();
                    if (AdRepository.this.adSource != null) {
                        AdRepository.this.config.setAdListProvider(AdRepository.this.adSource.app);
                        for (int i = 0; i < AdRepository.this.adSource.providers.size(); i++) {
                            Provider p = AdRepository.this.adSource.providers.valueAt(i);
                            provider.put(p.providerId, new ScriptProvider(AdRepository.this, AdRepository.this.adSource.app, AdRepository.this.adSource.inventories, p, AdRepository.this.adSource.unitsByProvider.get(p.providerId)));
                        }
                    }
                    // Engine state is reset before the new providers start.
                    ScriptEngine.reset();
                    for (int i = 0; i < provider.size(); i++) {
                        provider.valueAt(i).start();
                    }
                    synchronized (AdRepository.this.prefetchQueue) {
                        // Every pending listener gets onResolved, since the queue is cleared right
                        // after.
                        for (ResolveListener listener : AdRepository.this.prefetchQueue.values()) {
                            listener.onResolved();
                        }
                        AdRepository.this.prefetchQueue.clear();
                    }
                    SparseArray<ScriptProvider> temp = AdRepository.this.adUnits;
                    AdRepository.this.adUnits = provider;
                    for (int i = 0; i < temp.size(); i++) {
                        temp.valueAt(i).stop();
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(AdRepository.this.eventBus, e);
                    failed = true;
                } finally {
                    // A reported failure answers false; otherwise an empty provider set answers true.
                    if (failed) {
                        AdRepository.this.notifyReady(false);
                    } else if (AdRepository.this.adUnits.size() == 0) {
                        AdRepository.this.notifyReady(true);
                    }
                }
            }
        });
    }

    /**
     * Any missing setting, an unknown day (-1), an unknown video bitrate limit (-1) or no
     * stored ad source answers false at once, without touching the worker.
     */
    private void loadFromDb() {
        if (this.context == null || this.context.getAdConfig() == null || this.context.getSettings() == null || this.context.getDayOfWeek() == -1 || this.context.getGroupConfig() == null || DeviceInfo2.getVideoBitrateLimit() == -1 || !this.storage.exists(".ad_source")) {
            notifyReady(false);
        } else {
            // Loading is new work, so any posted engine teardown is cancelled.
            cancelTask(this.cleanupTask);
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // loading stays true until the finally block below.
                    AdRepository.this.loading = true;
                    boolean failed = false;
                    try {
                        // All campaign rows are read before the database deletes the marked ones,
                        // so those rows are still in memory for the removal pass below.
                        for (RepoDbHelper.CampaignRow loaded : AdRepository.this.profileDb.getCampaigns()) {
                            AdRepository.this.campaignStates.put(loaded.campaignId, loaded);
                        }
                        AdRepository.this.profileDb.deleteMarkedCampaigns();
                        long currentTime = System.currentTimeMillis();
                        long dayFrom = currentTime - currentTime % 86400000L;
                        // Stat rows older than the retention period, counted back from today's
                        // start, are deleted before the rest are read.
                        AdRepository.this.profileDb.deleteAdUnitStatsBefore(dayFrom - AdRepository.this.context.getAdConfig().getStatsRetention());
                        AdRepository.this.dailyStats = AdRepository.this.profileDb.getAdUnitStats();
                        SparseArray<String> savedResponses = AdRepository.this.profileDb.getResponses();
                        List<Ad2> newList = new LinkedList<>();
                        int i = 0;
                        while (i < savedResponses.size()) {
                            // A saved response that does not parse, or whose campaign has no row,
                            // is deleted from the database.
                            Ad2 profile = Ad2.parse(new JSONObject(savedResponses.valueAt(i)));
                            if (profile != null) {
                                profile.setRowId(savedResponses.keyAt(i));
                                if (AdRepository.this.campaignStates.containsKey(profile.getCampaignId())) {
                                    newList.add(profile);
                                } else {
                                    AdRepository.this.profileDb.deleteResponse(profile.getRowId());
                                }
                            } else {
                                Logger.warn("Get response from DB that is not a valid profile : %s", savedResponses.valueAt(i));
                                AdRepository.this.profileDb.deleteResponse(savedResponses.keyAt(i));
                            }
                            i++;
                        }
                        AdRepository.this.adUnits = new SparseArray<>();
                        if (AdRepository.this.adSource == null) {
                            JSONObject adSource = AdRepository.this.storage.getJson(".ad_source");
                            if (adSource != null) {
                                AdRepository.this.adSource = AdSourceConfig.parse(adSource);
                            }
                        }
                        if (AdRepository.this.adSource != null) {
                            AdRepository.this.config.setAdListProvider(AdRepository.this.adSource.app);
                            for (i = 0; i < AdRepository.this.adSource.providers.size(); i++) {
                                Provider p = AdRepository.this.adSource.providers.valueAt(i);
                                // Stored ad lists are appended to the saved profiles before
                                // campaign states are applied to them.
                                AdRepository.this.loadAdList(p, newList);
                                AdRepository.this.adUnits.put(p.providerId, new ScriptProvider(AdRepository.this, AdRepository.this.adSource.app, AdRepository.this.adSource.inventories, p, AdRepository.this.adSource.unitsByProvider.get(p.providerId)));
                            }
                        }
                        // Frequency caps start empty for this load.
                        AdRepository.this.frequencyCap.clear();
                        long currTime = AdRepository.this.context.getClock().getCurrentTime();
                        Map<String, Boolean> activeFiles = new HashMap<>();
                        Iterator<Ad2> it = newList.iterator();
                        while (it.hasNext()) {
                            Ad2 ad = it.next();
                            String campaignId = ad.getCampaignId();
                            RepoDbHelper.CampaignRow state = AdRepository.this.campaignStates.get(campaignId);
                            if (state != null) {
                                ad.setStatus(ProfileState.values()[state.status]);
                                ad.setLastView(state.lastView);
                                ad.setTotalImpression(state.totalImpression);
                                ad.setPlayCount(state.totalImpression);
                                ad.setTotalClick(state.totalClick);
                                ad.setRemainingPlays(state.allowedImpression);
                            } else {
                                Logger.warn("Something wrong with campaign status!");
                                ad.setStatus(ProfileState.MARK_DELETED);
                            }
                            // A deleted or expired profile is dropped from the list. If it has a
                            // campaign row, its row is forgotten, and when files were cached a
                            // removal report is sent. Example: an expiry of 1000 against a clock
                            // of 2000 drops the ad.
                            if (ad.getStatus() == ProfileState.MARK_DELETED || ad.getExpiry() < currTime) {
                                if (state != null) {
                                    // A row id of -1 means there is no stored response, and the
                                    // removal then goes through recordRemoved instead.
                                    if (ad.getRowId() != -1) {
                                        AdRepository.this.profileDb.deleteResponse(ad.getRowId());
                                        if (state.totalFileSize > 0) {
                                            JSONObject data = EventBundles.toJson(ad);
                                            EventBundles.put(data, RequestParam.TOTAL_FILE_SIZE, state.totalFileSize);
                                            EventBundles.put(data, RequestParam.REUSE, state.reused);
                                            EventBundles.put(data, RequestParam.IMPRESSIONS, state.totalImpression);
                                            AdRepository.this.config.getEventTracker().sendRemoveNetwork(data);
                                        }
                                    } else if (state.totalFileSize > 0) {
                                        AdRepository.this.config.getEventTracker().recordRemoved(ad.getUnitId(), state.totalImpression, state.totalFileSize, ad.getWeight(), ad.getPriority());
                                    }
                                    AdRepository.this.campaignStates.remove(ad.getCampaignId());
                                }
                                it.remove();
                            } else {
                                // Every asset file of a kept profile is marked active, so
                                // deleteOldFiles spares it.
                                for (Asset asset : ad.getAssets().values()) {
                                    switch (asset.getType()) {
                                        case IMAGE:
                                            activeFiles.put(((ImageAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case VIDEO:
                                            activeFiles.put(((VideoAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case REMOTE_FILE:
                                            activeFiles.put(((RemoteFileAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case TEXT_FILE:
                                            activeFiles.put(((TextFileAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        try {
                            long maxFileRetention = AdRepository.this.context.getAdConfig().getFileRetention();
                            long currentTs = System.currentTimeMillis();
                            String localPath = StorageManager.getInstance(AdRepository.this.context.getAppContext()).getCachePath();
                            String internalPath = StorageManager.getInstance(AdRepository.this.context.getAppContext()).getFilesPath();
                            // The cache path is only swept on external storage; the files path is
                            // swept whenever it differs from the cache path.
                            if (StorageManager.isExternal()) {
                                AdRepository.this.deleteOldFiles(localPath, activeFiles, currentTs, maxFileRetention);
                            }
                            if (!localPath.equals(internalPath)) {
                                AdRepository.this.deleteOldFiles(internalPath, activeFiles, currentTs, maxFileRetention);
                            }
                        } catch (Throwable e) {
                            ErrorReporter.reportError(AdRepository.this.eventBus, e);
                        }
                        // Engine state is reset, then the providers start; each one later reports
                        // READY through onNetworkEvent.
                        ScriptEngine.reset();
                        for (i = 0; i < AdRepository.this.adUnits.size(); i++) {
                            AdRepository.this.adUnits.valueAt(i).start();
                        }
                        // sessionReady is set before publishing, so a later start takes the
                        // reloadSource path.
                        AdRepository.this.sessionReady = true;
                        AdRepository.this.publishAds(newList);
                    } catch (Throwable e2) {
                        ErrorReporter.reportError(AdRepository.this.eventBus, e2);
                        failed = true;
                    } finally {
                        AdRepository.this.loading = false;
                        // A reported failure answers false; otherwise an empty provider set answers true.
                        if (failed) {
                            AdRepository.this.notifyReady(false);
                        } else if (AdRepository.this.adUnits.size() == 0) {
                            AdRepository.this.notifyReady(true);
                        }
                    }
                }
            });
        }
    }

    public GroupConfig getDeliveryDefault() {
        return this.context.getGroupConfig();
    }

    public AdConfig2 getSdkSettings() {
        return this.context.getAdConfig();
    }

    /**
     * True before the session is ready. After that, true when a live provider with an engine
     * either serves an expired ad list or is an ad provider that has not sent its request yet.
     */
    public synchronized boolean hasPendingFetch() {
        boolean pending = true;
        if (this.sessionReady) {
            boolean listExpired = isAdListExpired();
            for (int i = 0; i < this.adUnits.size(); i++) {
                ScriptProvider provider = this.adUnits.valueAt(i);
                if (!provider.destroyed && provider.engine != null) {
                    if (provider.config.type.equals("ADLIST") && listExpired) {
                        return true;
                    }
                    if (provider.config.isAdProvider() && !provider.adsRequested) {
                        return true;
                    }
                }
            }
            pending = false;
        }
        return pending;
    }

    /**
     * On the worker, sends an ad request from each provider that has not sent one yet.
     */
    private void refreshUnits() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    for (int i = 0; i < AdRepository.this.adUnits.size(); i++) {
                        if (!AdRepository.this.adUnits.valueAt(i).adsRequested) {
                            AdRepository.this.adUnits.valueAt(i).sendAdRequest();
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(AdRepository.this.eventBus, e);
                    failed = true;
                } finally {
                    // A reported failure answers false; otherwise an empty provider set answers true.
                    if (failed) {
                        AdRepository.this.notifyReady(false);
                    } else if (AdRepository.this.adUnits.size() == 0) {
                        AdRepository.this.notifyReady(true);
                    }
                }
            }
        });
    }

    /**
     * Events are ignored after SDK_SHUT_DOWN. SESSION_END starts cleanupStaleAds. An attach state
     * with result 1 adds the campaign to playingCampaigns, and any other result removes it.
     */
    @Override
    public void onEvent(Bundle event) {
        try {
            if (!this.shutDown) {
                // The event type travels as an EventType ordinal.
                EventType type = EventType.values()[event.getInt("type")];
                if (type == EventType.SESSION_END) {
                    cleanupStaleAds();
                } else if (type == EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE) {
                    boolean attached;
                    if (event.getInt("result") == 1) {
                        attached = true;
                    } else {
                        attached = false;
                    }
                    String campaignId = event.getString("campaign_id");
                    synchronized (this.playingCampaigns) {
                        if (attached) {
                            this.playingCampaigns.add(campaignId);
                        } else {
                            this.playingCampaigns.remove(campaignId);
                        }
                    }
                } else if (type == EventType.SDK_SHUT_DOWN) {
                    this.shutDown = true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(this.eventBus, t);
        }
    }

    /**
     * The event types this listener registers for on the bus.
     */
    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(this.subscribedEvents);
    }

    /**
     * Runs on the worker thread and works on snapshots of ads and playingCampaigns. The snapshot is
     * pruned locally, and the live ads list is not replaced here.
     */
    private void cleanupStaleAds() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is done when the list, the sets or the ad config are missing.
                    if (!(AdRepository.this.ads == null || AdRepository.this.playingCampaigns == null || AdRepository.this.campaignStates == null || AdRepository.this.context.getAdConfig() == null)) {
                        List<Ad2> tempAds = new LinkedList<>();
                        synchronized (AdRepository.this) {
                            tempAds.addAll(AdRepository.this.ads);
                        }
                        Set<String> tempCampaigns = new HashSet<>();
                        synchronized (AdRepository.this.playingCampaigns) {
                            tempCampaigns.addAll(AdRepository.this.playingCampaigns);
                        }
                        long maxFileRetention = AdRepository.this.context.getAdConfig().getFileRetention();
                        long currentTs = System.currentTimeMillis();
                        long currTime = AdRepository.this.context.getClock().getCurrentTime();
                        Map<String, Boolean> activeFiles = new HashMap<>();
                        Iterator<Ad2> it = tempAds.iterator();
                        while (it.hasNext()) {
                            Ad2 profile = it.next();
                            String campaignId = profile.getCampaignId();
                            RepoDbHelper.CampaignRow state = AdRepository.this.campaignStates.get(campaignId);
                            // A profile with no campaign row is treated as deleted.
                            if (state == null && profile.getStatus() != ProfileState.MARK_DELETED) {
                                if (BuildConfig.developBuild) {
                                    Logger.warn("Something wrong with campaign [" + campaignId + "] status " + profile.getStatus());
                                }
                                profile.setStatus(ProfileState.MARK_DELETED);
                            }
                            // Adapters not bound to a view are released.
                            if (!profile.isAdapterBound() && profile.getAdapter() != null) {
                                profile.setAdapter((CustomEventAdapter) null);
                            }
                            // A campaign whose view is attached keeps its profile and files even
                            // when deleted or expired. Other deleted or expired profiles leave the
                            // snapshot, and persisted ones with a row id also leave the database.
                            if (tempCampaigns.contains(campaignId) || !(profile.getStatus() == ProfileState.MARK_DELETED || profile.getExpiry() < currTime)) {
                                for (Asset asset : profile.getAssets().values()) {
                                    switch (asset.getType()) {
                                        case IMAGE:
                                            activeFiles.put(((ImageAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case VIDEO:
                                            activeFiles.put(((VideoAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case REMOTE_FILE:
                                            activeFiles.put(((RemoteFileAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        case TEXT_FILE:
                                            activeFiles.put(((TextFileAsset) asset).getFileName(), Boolean.valueOf(true));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Cover files of kept profiles are marked active as well.
                                AdAssetHelper.markCoverFiles(profile, activeFiles);
                            } else {
                                if (state != null) {
                                    if (profile.getRowId() != -1) {
                                        if (profile.isPersisted()) {
                                            AdRepository.this.profileDb.deleteResponse(profile.getRowId());
                                        }
                                        if (state.totalFileSize > 0) {
                                            JSONObject data = EventBundles.toJson(profile);
                                            EventBundles.put(data, RequestParam.TOTAL_FILE_SIZE, state.totalFileSize);
                                            EventBundles.put(data, RequestParam.REUSE, state.reused);
                                            EventBundles.put(data, RequestParam.IMPRESSIONS, state.totalImpression);
                                            AdRepository.this.config.getEventTracker().sendRemoveNetwork(data);
                                        }
                                    } else if (state.totalFileSize > 0) {
                                        AdRepository.this.config.getEventTracker().recordRemoved(profile.getUnitId(), state.totalImpression, state.totalFileSize, profile.getWeight(), profile.getPriority());
                                    }
                                    AdRepository.this.campaignStates.remove(profile.getCampaignId());
                                }
                                it.remove();
                            }
                        }
                        String localPath = StorageManager.getInstance(AdRepository.this.context.getAppContext()).getCachePath();
                        String internalPath = StorageManager.getInstance(AdRepository.this.context.getAppContext()).getFilesPath();
                        if (StorageManager.isExternal()) {
                            AdRepository.this.deleteOldFiles(localPath, activeFiles, currentTs, maxFileRetention);
                        }
                        if (!localPath.equals(internalPath)) {
                            AdRepository.this.deleteOldFiles(internalPath, activeFiles, currentTs, maxFileRetention);
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.reportError(AdRepository.this.eventBus, t);
                }
            }
        });
    }

    /**
     * Deletes files in dirPath whose name holds exactly one underscore, that no kept asset uses,
     * and whose modification time is more than maxFileRetention away from now. Example: with a
     * retention of 86400000, an unused file modified two days ago is deleted. Math.abs makes a
     * future timestamp count by its distance too. An error on one file is reported and the sweep
     * goes on.
     */
    private void deleteOldFiles(String dirPath, Map<String, Boolean> activeFiles, long currentTs, long maxFileRetention) {
        try {
            File dir = new File(dirPath);
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    String fileName = file.getName();
                    // Example: "abc_123" splits into two parts and is checked, while "abc" or
                    // "a_b_c" is skipped.
                    if (fileName.split("_").length == 2) {
                        try {
                            if (!activeFiles.containsKey(fileName) && Math.abs(currentTs - file.lastModified()) > maxFileRetention) {
                                file.delete();
                                if (BuildConfig.developBuild) {
                                    Logger.warn("delete " + file.getName());
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.reportError(this.eventBus, e);
                        }
                    }
                }
            }
        } catch (Throwable e2) {
            ErrorReporter.reportError(this.eventBus, e2);
        }
    }

    public RepoDbHelper.CampaignRow getCampaignState(String campaignId) {
        return this.campaignStates.get(campaignId);
    }

    /**
     * Removes the campaign row of every stored response, then all stored responses.
     */
    public void restoreProfiles() {
        try {
            SparseArray<String> savedAds = this.profileDb.getResponses();
            if (savedAds != null) {
                for (int i = 0; i < savedAds.size(); i++) {
                    Ad2 ad = Ad2.parse(new JSONObject(savedAds.valueAt(i)));
                    this.profileDb.deleteCampaign(ad.getCampaignId());
                }
                this.profileDb.clearResponses();
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    public boolean isPlacementBlocked(String group) {
        return this.context.isBlocked(group);
    }

    /**
     * Only "ALLOWED_DELIVERY" is answered; any other key, a null key or an error gives an empty
     * string.
     */
    public Object queryValue(String key, JSONObject group) {
        try {
            if (key != null) {
                if (key.equals("ALLOWED_DELIVERY")) {
                    return allowedDelivery(group);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Returns "Y" when there is no delivery setting or it cannot be read. Returns "N" when the
     * current clock time is outside its window. Otherwise returns "Y" only if today's weekday is
     * allowed.
     */
    private String allowedDelivery(JSONObject delivery) {
        try {
            if (delivery == null || !delivery.has("delivery_setting")) {
                return "Y";
            }
            TimeWindow deliverySetting = TimeWindow.parse(delivery.getJSONObject("delivery_setting"));
            if (!AdAssetHelper.isActiveAtTime(deliverySetting, this.context.getClock().getCurrentTime())) {
                return "N";
            }
            if (AdAssetHelper.isDayAllowed(deliverySetting, this.context.getDayOfWeek())) {
                return "Y";
            }
            return "N";
        } catch (Exception e) {
            Logger.logException(e);
            return "Y";
        }
    }

    /**
     * Asks for a new ad source only when remote config is enabled, the context is not ready and
     * the config id is known. It also needs the refresh to be forced or the stored source to be
     * more than adSourceExpiry away from now. Example: an expiry of 60000 and a source stored
     * 90000 ms ago give true.
     */
    public synchronized boolean shouldRefresh() {
        boolean refresh = false;
        if (this.context.getAdConfig() != null && this.context.getAdConfig().isRemoteEnabled() && !this.context.isReady()) {
            long expiry = this.adSourceExpiry;
            String id = this.configId;
            long lastUpdate = this.storage.getTimestamp(".ad_source");
            if (id != null && (this.context.isForceRefresh() || Math.abs(System.currentTimeMillis() - lastUpdate) > expiry)) {
                refresh = true;
            }
        }
        return refresh;
    }

    public synchronized boolean isSourceChanged() {
        return this.configChanged;
    }

    /**
     * True when remote config is on, the context is not ready, and some ADLIST provider's stored
     * list is more than adListExpiry away from now. Without an ad source or ad config the answer
     * is false.
     */
    public synchronized boolean isAdListExpired() {
        boolean expired = false;
        if (!(this.adSource == null || this.context.getAdConfig() == null)) {
            if (this.context.getAdConfig().isRemoteEnabled() && !this.context.isReady()) {
                for (int i = 0; i < this.adSource.providers.size(); i++) {
                    Provider p = this.adSource.providers.valueAt(i);
                    if (p.type.equals("ADLIST")) {
                        if (Math.abs(System.currentTimeMillis() - this.storage.readTimestamp(this.storage.networkKey(p.providerId, ".ad_list"))) > this.adListExpiry) {
                            expired = true;
                            break;
                        }
                    }
                }
            }
        }
        return expired;
    }

    /**
     * Stores the one-shot callback and loads the engine with no saved state. It then takes the
     * reload path when the session is ready and the database path otherwise.
     */
    public void start(ReadyListener callback) {
        this.callback = callback;
        ScriptEngine.load((String) null);
        if (this.sessionReady) {
            reloadSource();
        } else {
            loadFromDb();
        }
    }

    /**
     * Loads the engine state saved at READY. With a ready session, it only sends the ad requests
     * that are still missing.
     */
    public void restart(ReadyListener callback) {
        this.callback = callback;
        ScriptEngine.load(this.storage.networkKey(0, ".script"));
        if (this.sessionReady) {
            refreshUnits();
        } else {
            loadFromDb();
        }
    }

    /**
     * Once the context is ready and the session is not, adds the context's pending ad, if any,
     * with a campaign row kept in memory, and marks the session ready. Returns whether the context
     * is ready.
     */
    private boolean ensureReady() {
        if (this.context != null) {
            if (this.context.isReady()) {
                if (!this.sessionReady) {
                    Ad2 ad = this.context.getPendingAd();
                    if (ad != null) {
                        this.ads.add(ad);
                        RepoDbHelper.CampaignRow state = new RepoDbHelper.CampaignRow();
                        state.campaignId = ad.getCampaignId();
                        state.status = ProfileState.NEED_CREATIVE.ordinal();
                        state.allowedImpression = ad.getAllowedImpression();
                        this.campaignStates.put(ad.getCampaignId(), state);
                    }
                    this.sessionReady = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a new ad source only when it parses and the store accepts it. configChanged is set
     * when the update time differs; a first source is compared with 0. The store is written before
     * the in-memory swap, so a refused store leaves the old source in use.
     */
    public synchronized boolean updateSource(JSONObject data) {
        try {
            AdSourceConfig newSource = AdSourceConfig.parse(data);
            if (newSource != null) {
                // Dirty is cleared as soon as the new source parses, even if the store then
                // refuses it.
                this.context.setDirty(false);
                if (this.storage.putIfAllowed(".ad_source", data.toString())) {
                    long currTime = this.adSource != null ? this.adSource.updatedTime : 0L;
                    this.adSource = newSource;
                    this.configChanged = this.adSource.updatedTime != currTime;
                    return true;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.reportError(this.eventBus, th);
        }
        return false;
    }

    /**
     * A differing config id, including null against non-null, marks the context dirty. The == test
     * covers two nulls and the same instance.
     */
    public synchronized void applyConfig(long adListExpiry, long adSourceExpiry, String configId) {
        this.adListExpiry = adListExpiry;
        this.adSourceExpiry = adSourceExpiry;
        if (!(this.configId == configId || (this.configId != null && this.configId.equals(configId)))) {
            this.context.setDirty(true);
        }
        this.configId = configId;
    }

    /**
     * The callback is dropped after one call, so results before the next start or restart reach no
     * one. configChanged is cleared in every case.
     */
    private void notifyReady(boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
            this.callback = null;
        }
        this.configChanged = false;
    }

    public synchronized FrequencyCapStore getFrequencyCap() {
        return this.frequencyCap;
    }

    public KeyValueStore getStorage() {
        return this.storage;
    }

    /**
     * Uses the video asset's own duration when the profile has one, and the config default
     * otherwise.
     */
    private void applyVideoDuration(Ad2 ad, long defaultDuration) {
        ad.setDuration(ad.hasAsset(AssetSlot.VIDEO)
                ? ((VideoAsset) ad.getAsset(AssetSlot.VIDEO)).getDuration() : defaultDuration);
    }

    /**
     * Delay before cleanupTask runs, taken from the ad config's default timeout.
     */
    private long getGuardTime() {
        return getSdkSettings().getDefaultTimeout();
    }

    public Context getContext() {
        return this.clock.getContext();
    }

    /**
     * Rows whose enabled flag is false stay in memory only.
     */
    private void saveCampaignState(String campaignId, RepoDbHelper.CampaignRow campaign) {
        if (campaign.enabled) {
            this.profileDb.insertCampaign(campaignId, campaign.status, campaign.reused, campaign.totalFileSize, campaign.lastView, campaign.totalImpression, campaign.totalClick, campaign.allowedImpression);
        }
    }

    /**
     * The request context also becomes the clock, so getLong and getContext read from it.
     */
    public void setRequestContext(com.elderix.sdk.listener.AdContext requestContext) {
        this.requestContext = requestContext;
        this.clock = requestContext;
    }

    /** The frequency caps the prefetch planner checks. */
    public FrequencyCapStore getRequestState() {
        return this.frequencyCap;
    }

    public AdSourceConfig getAdSourceConfig() {
        return this.adSource;
    }

    /** The placement groups that hold an ad now, by group name. */
    public synchronized HashMap<String, GroupLock> getGroupHashMap() {
        HashMap<String, GroupLock> owners = new HashMap<>();
        for (Ad2 ad : this.ads) {
            if (ad.getOwner() != null) {
                // If two ads share a group name, the lock of the later one wins.
                owners.put(ad.getOwner().getGroup(), ad.getOwner());
            }
        }
        return owners;
    }

    /** Lets the placement group hold the ads of the placement key. */
    public void setOwner(final String placementKey, final String groupName) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker, and each matching ad gets its own lock stamped with the
                // current time. A null key matches nothing.
                for (Ad2 ad : AdRepository.this.ads) {
                    if (placementKey != null && placementKey.equals(ad.getPlacementKey())) {
                        GroupLock lock = new GroupLock();
                        lock.setGroup(groupName);
                        lock.setLock(System.currentTimeMillis());
                        ad.setOwner(lock);
                    }
                }
            }
        });
    }

    public synchronized void removeAd(Ad2 ad) {
        this.ads.remove(ad);
    }

    /**
     * Takes the serving limits of a new serving config: how long the ad list and the ad source
     * stay fresh, and where the ad source is fetched.
     */
    public synchronized void updateServingConfig(JSONObject policy, JSONObject limits, String adSourceUrl) {
        if (limits != null) {
            // Missing keys keep the current values.
            this.adListExpiry = limits.optLong("ad_list_expiry", this.adListExpiry);
            this.adSourceExpiry = limits.optLong("ad_source_expiry", this.adSourceExpiry);
        }
        if (policy != null && policy.has("config_id")) {
            String id = policy.optString("config_id");
            // configChanged turns on when the id differs or no id was known before.
            this.configChanged = this.configId == null || !this.configId.equals(id);
            this.configId = id;
        }
        this.adSourceUrl = adSourceUrl;
    }

    /** Counts an impression of the campaign in its stored state. */
    public synchronized void recordImpression(String campaignId) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.totalImpression++;
            // Unlike markPlayed, this leaves the allowance and the in-list profile unchanged, and
            // lastView uses the system clock.
            state.lastView = System.currentTimeMillis();
            saveCampaignState(campaignId, state);
        }
    }

    /**
     * Raises and saves the stored click count only; profiles in ads are not updated.
     */
    public synchronized void recordClick(String campaignId) {
        RepoDbHelper.CampaignRow state = this.campaignStates.get(campaignId);
        if (state != null) {
            state.totalClick++;
            saveCampaignState(campaignId, state);
        }
    }
}
