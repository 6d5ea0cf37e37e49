/*
 * Routes SDK events onto one background thread and hands each to the handler group registered for
 * its type. Bundles from EventDispatcher reach onEvent, which turns the bundle's "type" int into a
 * Message; the worker Handler then looks up a MessageHandler by that ordinal and reports any
 * throwable through ErrorReporter. The hub also owns one AdContext, built by createRequestContext,
 * which the sub-handlers, event tracker and fetch scheduler share and which reads live state from
 * dataStore, adHandler and hub fields. prepareCampaign handles fetch results once per campaign and
 * re-dispatches an AD_FETCH bundle when the repository marks the ad ready. start() must run before
 * any event arrives, because messageHandler stays null until then.
 */
package com.elderix.sdk.playback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.event.EventBundles;
import com.elderix.sdk.event.EventTracker;
import com.elderix.sdk.event.RequestParam;
import com.elderix.sdk.handler.AdEventHandler;
import com.elderix.sdk.handler.DataHandler;
import com.elderix.sdk.handler.NetworkHandler;
import com.elderix.sdk.handler.SdkHandler;
import com.elderix.sdk.handler.SessionHandler;
import com.elderix.sdk.handler.TrackingHandler;
import com.elderix.sdk.http.DownloadManager;
import com.elderix.sdk.layout.ConfigUpdater;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.listener.AdErrorListener;
import com.elderix.sdk.listener.AdHolder;
import com.elderix.sdk.listener.AdResultListener;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.playback.EventDispatcher.EventListener;
import com.elderix.sdk.playback.EventDispatcher.EventType;
import com.elderix.sdk.cache.FetchScheduler;
import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.provider.MacroValues;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.AdFlow;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.AssetChecker;
import com.elderix.sdk.util.StringUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Being an EventListener, the dispatcher delivers to onEvent only the types that getEventTypes
 * returns.
 */
public class EventHub implements EventListener {

    /**
     * Both values are passed to AdErrorListener.onAdFailed: PROFILE_READY comes from
     * prepareCampaign with the ad, and NETWORK_CHANGE comes from notifyNetworkChanged with a null
     * ad.
     */
    public static enum ListenerEvent {
        PROFILE_READY, NETWORK_CHANGE;
    }

    private Context context = null;
    private EventDispatcher dispatcher = null;
    private DownloadManager config = null;
    private com.elderix.sdk.layout.AdContext dataStore = null;
    private AdRepository adPolicy = null;
    private ConfigUpdater appState = null;
    private FetchScheduler fetchQueue = null;
    private com.elderix.sdk.http.HttpClient settings = null;
    private EventTracker eventTracker = null;
    private DownloadStrategyController reporter = null;
    /**
     * Keyed by EventType ordinal and filled once by initHandlers during construction. Several
     * ordinals share one handler instance, and lookups happen on the worker thread.
     */
    private SparseArray<MessageHandler> handlers = null;
    /**
     * Stays null until start() attaches it to the worker thread's looper.
     */
    private Handler messageHandler = null;
    private HandlerThread workerThread = null;
    private AdErrorListener listener = null;
    private AdHolder adListProvider = null;
    private JSONObject appConfig = null;
    private ExecutorService executor = null;
    private int sessionCount = 0;
    /**
     * The initial 2 means live mode in isLiveMode. In live mode incrementCounter counts nothing,
     * and the request context exposes this value through getRetryCount.
     */
    private int adMode = 2;
    /**
     * Held weakly so the hub does not keep the host object alive.
     */
    private WeakReference<Object> hostRef = null;
    private boolean shutDown = false;
    private WeakReference<Object> secondaryHostRef = null;
    /**
     * Per-placement counts. They are touched only inside the synchronized incrementCounter and
     * resetCounters.
     */
    private Map<String, Integer> counters = null;
    private String sessionId = null;
    private AdContext requestContext = null;
    private SdkHandler sdkHandler = null;
    private DataHandler dataHandler = null;
    private SessionHandler sessionHandler = null;
    private AdEventHandler adHandler = null;
    private NetworkHandler networkHandler = null;
    private TrackingHandler trackingHandler = null;
    /**
     * Campaign ids that prepareCampaign has already handled. A campaign is handled again only
     * after removeReported drops its id.
     */
    private Map<String, Boolean> reportedCampaigns = new HashMap<>();
    /**
     * Every one of these 34 types has a matching entry in initHandlers. A type added here without
     * a handler is dropped silently by the null check in handleMessage, so the two lists must
     * change together.
     */
    private final EventType[] subscribedEvents = {
            EventType.SDK_INIT, EventType.SDK_FINI,
            EventType.SESSION_START, EventType.SESSION_END,
            EventType.DATA_ADLIST_CHANGED, EventType.DATA_SERVING_CFG_CHANGED, EventType.DATA_PH_CFG_CHANGED,
            EventType.DATA_ASSET_READY, EventType.DATA_UNIT_RESOLVE_COMPLETE,
            EventType.ACTIVE_PLACEMENT, EventType.TASK_BACKGROUND_FETCH, EventType.TASK_ADPREVIEW, EventType.TASK_SNAPSHOT, EventType.TASK_DOWNLOAD_PREVIEW_OK, EventType.DOWNLOAD_STRATEGY_CHANGED,
            EventType.AD_EVENT, EventType.AD_REQUEST, EventType.AD_NETWORK_REQUEST, EventType.AD_FLYING_REQUEST, EventType.AD_REMOVE, EventType.APP_REQUEST, EventType.VIDEO_VIEW, EventType.AD_FETCH,
            EventType.NETWORK_CHANGED,
            EventType.EVENT_TRACKING,
            EventType.DATA_AUDIENCE_TARGETING_CHANGED,
            EventType.LIMIT_AD_TRACKING_CHANGED,
            EventType.PRELOAD_PROCESS,
            EventType.SDK_SHUT_DOWN,
            EventType.SDK_DOWNLOAD_TRAFFIC,
            EventType.ACTIVITY_RESUME, EventType.ACTIVITY_PAUSE,
            EventType.AD_MODE_CHANGED,
            EventType.CONNECTIVITY_ACTION,
    };
    /**
     * Lazily cached by the request context's getDeviceId on first call.
     */
    private String deviceId = null;

    /**
     * The request context is built before initHandlers because each handler receives it. Its
     * methods read adHandler only when called, so adHandler may still be null at this point. The
     * worker thread is created here but not started.
     */
    public EventHub(Context context, EventDispatcher dispatcher, com.elderix.sdk.layout.AdContext dataStore, AdRepository policy, FetchScheduler queue, ConfigUpdater state, ExecutorService executor,
                    EventTracker eventTracker, com.elderix.sdk.http.HttpClient settings, DownloadManager config, DownloadStrategyController reporter) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.dataStore = dataStore;
        this.adPolicy = policy;
        this.fetchQueue = queue;
        this.appState = state;
        this.executor = executor;
        this.eventTracker = eventTracker;
        this.settings = settings;
        this.config = config;
        this.reporter = reporter;
        this.requestContext = createRequestContext();
        // Runs at background priority, so event handling does not compete with the UI thread.
        this.workerThread = new HandlerThread("SchedulerThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.counters = new HashMap<String, Integer>();

        // Every hub starts with a fresh session id. refreshSessionId can replace it later.
        this.refreshSessionId();
        this.initHandlers();
    }

    /**
     * Meant to be called once: a second call would start the same HandlerThread again, which Java
     * rejects with IllegalThreadStateException.
     */
    public void start() {
        this.workerThread.start();

        // getLooper blocks until the just-started thread has prepared its looper, so the Handler
        // is always bound to the worker thread.
        messageHandler = new Handler(this.workerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Catching Throwable keeps the worker looper alive when one handler fails; the
                // error goes to ErrorReporter instead.
                try {
                    // msg.what is the EventType ordinal that onEvent copied from the bundle's
                    // "type" key.
                    MessageHandler target = handlers.get(msg.what);
                    if (target != null) {
                        target.handleMessage(msg);
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(dispatcher, e);
                }
            }

        };

        AdConfig2 adStats = dataStore.getServingConfig();
        // The private app directory where the event tracker keeps its event files.
        File eventDir = context.getDir("I2WEVENTS", Context.MODE_PRIVATE);
        // Initialization is skipped when no tracker was supplied. The tracker then posts its work
        // to the same worker Handler.
        if (this.eventTracker != null) {
            this.eventTracker.init(messageHandler, adStats, eventDir, this.requestContext, this.dataStore.isMuted());
        }
        this.fetchQueue.setRequestSource(this.requestContext);
        // Each ad result from the scheduler goes into prepareCampaign; the placement argument is
        // not used.
        this.fetchQueue.setRepositoryEventListener(new AdResultListener() {

            @Override
            public void onAdResult(Ad2 ad, boolean failed, String placement) {
                prepareCampaign(ad, failed);
            }
        });
        // The scheduler reloads before it receives the worker Handler to post to.
        this.fetchQueue.reload();
        this.fetchQueue.bindHandler(messageHandler);
    }

    private void initHandlers() {
        sdkHandler = new SdkHandler(this, dataStore, executor);
        dataHandler = new DataHandler(this, this.requestContext);
        sessionHandler = new SessionHandler(this, this.requestContext, new AssetChecker());
        adHandler = new AdEventHandler(this, dataStore, this.requestContext);
        networkHandler = new NetworkHandler(this);
        trackingHandler = new TrackingHandler(this);
        handlers = new SparseArray<MessageHandler>();

        handlers.put(EventType.SDK_INIT.ordinal(), sdkHandler);
        handlers.put(EventType.SDK_FINI.ordinal(), sdkHandler);
        handlers.put(EventType.TASK_ADPREVIEW.ordinal(), sdkHandler);
        handlers.put(EventType.TASK_SNAPSHOT.ordinal(), sdkHandler);
        handlers.put(EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), sdkHandler);
        handlers.put(EventType.SDK_SHUT_DOWN.ordinal(), sdkHandler);
        handlers.put(EventType.SDK_DOWNLOAD_TRAFFIC.ordinal(), sdkHandler);

        handlers.put(EventType.SESSION_START.ordinal(), sessionHandler);
        handlers.put(EventType.SESSION_END.ordinal(), sessionHandler);

        handlers.put(EventType.TASK_BACKGROUND_FETCH.ordinal(), sessionHandler);
        handlers.put(EventType.DATA_AUDIENCE_TARGETING_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventType.LIMIT_AD_TRACKING_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventType.PRELOAD_PROCESS.ordinal(), sessionHandler);
        handlers.put(EventType.ACTIVITY_RESUME.ordinal(), sessionHandler);
        handlers.put(EventType.ACTIVITY_PAUSE.ordinal(), sessionHandler);
        handlers.put(EventType.AD_MODE_CHANGED.ordinal(), sessionHandler);
        handlers.put(EventType.CONNECTIVITY_ACTION.ordinal(), sessionHandler);

        handlers.put(EventType.DATA_ADLIST_CHANGED.ordinal(), dataHandler);
        handlers.put(EventType.DATA_SERVING_CFG_CHANGED.ordinal(), dataHandler);
        handlers.put(EventType.DATA_PH_CFG_CHANGED.ordinal(), dataHandler);
        handlers.put(EventType.DATA_ASSET_READY.ordinal(), dataHandler);
        handlers.put(EventType.ACTIVE_PLACEMENT.ordinal(), dataHandler);
        handlers.put(EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal(), dataHandler);

        handlers.put(EventType.AD_EVENT.ordinal(), adHandler);
        handlers.put(EventType.AD_REQUEST.ordinal(), adHandler);
        handlers.put(EventType.AD_NETWORK_REQUEST.ordinal(), adHandler);
        handlers.put(EventType.AD_FLYING_REQUEST.ordinal(), adHandler);
        handlers.put(EventType.AD_REMOVE.ordinal(), adHandler);
        handlers.put(EventType.VIDEO_VIEW.ordinal(), adHandler);
        handlers.put(EventType.AD_FETCH.ordinal(), adHandler);
        handlers.put(EventType.APP_REQUEST.ordinal(), adHandler);

        handlers.put(EventType.NETWORK_CHANGED.ordinal(), networkHandler);
        handlers.put(EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), networkHandler);

        handlers.put(EventType.EVENT_TRACKING.ordinal(), trackingHandler);
    }

    public void setListener(AdErrorListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public Handler getMessageHandler() {
        return this.messageHandler;
    }

    public EventDispatcher getDispatcher() {
        return this.dispatcher;
    }

    public AdRepository getAdPolicy() {
        return this.adPolicy;
    }

    public com.elderix.sdk.http.HttpClient getSettings() {
        return this.settings;
    }

    public DownloadManager getConfig() {
        return this.config;
    }

    public DownloadStrategyController getReporter() {
        return this.reporter;
    }

    public EventTracker getEventTracker() {
        return this.eventTracker;
    }

    public FetchScheduler getFetchQueue() {
        return fetchQueue;
    }

    /**
     * After this call, the next prepareCampaign for the same campaign id runs in full again.
     */
    public void removeReported(Ad2 ad) {
        this.reportedCampaigns.remove(ad.getCampaignId());
    }

    /**
     * Ending a session only asks sessionHandler to schedule its background alarm.
     */
    public void endSession() {
        this.sessionHandler.scheduleBackgroundAlarm();
    }

    /**
     * The campaign id is recorded before any readiness check, so an ad that turns out not ready is
     * skipped on later calls until removeReported. For example, a first call for campaign "c1"
     * runs the body, and a second call for "c1" returns immediately.
     */
    public void prepareCampaign(Ad2 ad, boolean failed) {
        if (!this.reportedCampaigns.containsKey(ad.getCampaignId())) {
            this.reportedCampaigns.put(ad.getCampaignId(), true);

            long totalFileSize = 0;
            JSONObject prop = null;
            // A unit id of -1 takes a separate branch. Its size comes from ad.getFileSize() and its
            // bundle from EventBundles.toJsonWithAdapterKey, and the ad-list reference is added
            // only when it is non-null.
            if (ad.getUnitId() == -1) {
                totalFileSize = ad.getFileSize();
                prop = EventBundles.toJsonWithAdapterKey(ad);
                EventBundles.put(prop, RequestParam.TOTAL_FILE_SIZE, totalFileSize);
                EventBundles.put(prop, RequestParam.CAMPAIGN_ID, ad.getCampaignId());
                if (ad.getAdListRef() != null) {
                    EventBundles.put(prop, RequestParam.AD_LIST_REF, ad.getAdListRef());
                }

            } else {
                // In the other branch, the size comes from the context. A size of 0 is still
                // reported when ad.getAdapter() is non-null. When the size is 0 and getAdapter() is
                // null, the ad is flagged through setReady(false), prop stays null, and the check
                // below is expected to skip it.
                totalFileSize = ad.getFileSize(this.context);
                // Example: a size of 2048 with failed true produces REUSE 1, TOTAL_FILE_SIZE 2048
                // and the campaign id.
                if (totalFileSize > 0) {
                    prop = EventBundles.toJsonWithItemId(ad);
                    // REUSE records the failed flag from the scheduler as 1 or 0.
                    EventBundles.put(prop, RequestParam.REUSE, (failed) ? 1L : 0L);
                    EventBundles.put(prop, RequestParam.TOTAL_FILE_SIZE, totalFileSize);
                    EventBundles.put(prop, RequestParam.CAMPAIGN_ID, ad.getCampaignId());

                } else if (ad.getAdapter() != null) {
                    prop = EventBundles.toJsonWithItemId(ad);
                    EventBundles.put(prop, RequestParam.REUSE, (failed) ? 1L : 0L);
                    EventBundles.put(prop, RequestParam.TOTAL_FILE_SIZE, totalFileSize);
                    EventBundles.put(prop, RequestParam.CAMPAIGN_ID, ad.getCampaignId());

                } else {
                    ad.setReady(false);
                }
            }

            // The ready flag may have been cleared just above or by earlier code; only ready ads
            // go on to the repository check.
            if (ad.isReady()) {
                // The repository decides here. Only when it returns true are the assets announced,
                // the listener told, and the AD_FETCH bundle dispatched.
                if (this.getAdPolicy().markReadyIfCached(ad, failed, totalFileSize)) {
                    AdFlow.onAssetsReady(this.dataStore, this.dispatcher, ad);
                    if (listener != null) {
                        listener.onAdFailed(ad, ListenerEvent.PROFILE_READY);
                    }

                    // Add profile ready event
                    Bundle bundle = new Bundle();
                    // AD_FETCH is one of this hub's own subscribed types, so the bundle returns
                    // through onEvent and reaches adHandler on the worker thread.
                    bundle.putInt("type", EventType.AD_FETCH.ordinal());
                    bundle.putInt("unit_id", ad.getUnitId());
                    // The properties built above travel as a JSON string under "props".
                    bundle.putString("props", prop.toString());
                    this.dispatcher.dispatch(bundle);
                }
            }
        }
    }

    @Override
    public void onEvent(Bundle data) {
        // Bundle.getInt returns 0 when "type" is absent, so such a bundle is routed as ordinal 0.
        int clz = data.getInt("type");

        // The target is messageHandler, which is null before start(); sendToTarget needs a target,
        // so events must not arrive before start().
        Message msg = Message.obtain(this.messageHandler, clz);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public List<EventType> getEventTypes() {
        // Arrays.asList returns a fixed-size list backed by the subscribedEvents array.
        return Arrays.asList(this.subscribedEvents);
    }

    /**
     * Flushes pending trigger tracking through a TriggerContext built on the shared request
     * context. Failures are reported, not thrown.
     */
    public void trackTriggerResponse() {
        try {
            TriggerContext context = new TriggerContext(this.requestContext);
            TrackingUtils.flushPending(context);
        } catch (Throwable e) {
            ErrorReporter.reportError(dispatcher, e);
        }
    }

    public void startTracking() {
        // Unlike start(), this assumes an event tracker was supplied.
        this.eventTracker.resume();
    }

    public void stopTracking() {
        this.eventTracker.pause();
    }

    /**
     * The request context also exposes this value through getTimeoutSeconds.
     */
    public void setSessionCount(int count) {
        this.sessionCount = count;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }

    /**
     * True only when adMode equals 2, the initial value.
     */
    public boolean isLiveMode() {
        return (this.adMode == 2);
    }

    /**
     * The previous reference is cleared first. Passing null therefore leaves a cleared reference,
     * and getHost returns null.
     */
    public void setHost(Object host) {
        if (this.hostRef != null) {
            this.hostRef.clear();
        }

        if (host != null) {
            this.hostRef = new WeakReference<Object>(host);
        }
    }

    /**
     * Returns false when there is no repository; otherwise the repository decides for this label
     * and unit.
     */
    public boolean checkPolicy(String label, String unitId) {
        return (this.adPolicy != null) ? this.adPolicy.isAdReady(label, unitId) : false;
    }

    /**
     * Returns null when no host was set or the host has been garbage-collected.
     */
    public Object getHost() {
        return (this.hostRef != null && this.hostRef.get() != null) ? (this.hostRef.get()) : null;
    }

    /**
     * Returns false without a data store; otherwise flying requests are enabled per placement
     * group.
     */
    public boolean isCampaignAllowed(PlacementGroup ph) {
        return (this.dataStore != null) ? this.dataStore.isFlyingRequestEnabled(ph) : false;
    }

    /**
     * The listener is notified with a null ad, so it must tolerate that for NETWORK_CHANGE.
     */
    public void notifyNetworkChanged() {
        if (this.listener != null) {
            this.listener.onAdFailed(null, ListenerEvent.NETWORK_CHANGE);
        }
    }

    /** The ad source's app section, which the ad source config hands over with each reload. */
    public void setAdListProvider(JSONObject appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Returns whatever the JSONObject overload of setAdListProvider stored last, possibly null.
     */
    public JSONObject getAppConfig() {
        return this.appConfig;
    }

    /**
     * The request context's getAdBreaks and getLastUpdate read this provider, so getAdBreaks works
     * only after it is set.
     */
    public void setAdListProvider(AdHolder glProvider) {
        this.adListProvider = glProvider;
    }

    /**
     * Frequency state for a placement is cleared by releasing its owner in the repository.
     */
    public void clearFrequency(String placementId) {
        this.adPolicy.releaseOwner(placementId);
    }

    /**
     * The flag is set before the fetch scheduler is shut down, so isShutDown already reports true
     * while the scheduler is stopping.
     */
    public void markShutDown() {
        this.shutDown = true;
        this.fetchQueue.shutDown();
    }

    public boolean isShutDown() {
        return this.shutDown;
    }

    /**
     * These lifecycle queries and calls map onto appState as follows: isAppForeground to
     * isUpdateDue, isPaused to needsUpdate, onResume to startUpdate, isRunning to isUpdating, and
     * onPause to forceUpdate.
     */
    public boolean isAppForeground() {
        return appState.isUpdateDue();
    }

    public boolean isPaused() {
        return appState.needsUpdate();
    }

    public void onResume() {
        appState.startUpdate();
    }

    public boolean isRunning() {
        return appState.isUpdating();
    }

    public void onPause() {
        appState.forceUpdate();
    }

    /**
     * Same weak-reference handling as setHost, applied to the secondary host.
     */
    public void setSecondaryHost(Object sH) {
        if (this.secondaryHostRef != null) {
            this.secondaryHostRef.clear();
        }

        if (sH != null) {
            this.secondaryHostRef = new WeakReference<Object>(sH);
        }
    }

    /**
     * Returns null when no secondary host was set or when it has been collected.
     */
    public Object getSecondaryHost() {
        return (this.secondaryHostRef != null) ? (this.secondaryHostRef.get()) : null;
    }

    /**
     * Returns -1 in live mode or for a null id, and the map is left untouched. Otherwise it
     * returns the count starting from 1. Example: with adMode 1, two calls for "p" return 1 then
     * 2; with adMode 2 they return -1.
     */
    public synchronized int incrementCounter(String placementId) {
        int counter = -1;

        if (!this.isLiveMode() && placementId != null) {
            if (this.counters.get(placementId) == null) {
                counter = 0;
            } else {
                counter = this.counters.get(placementId).intValue();
            }

            counter += 1;
            this.counters.put(placementId, counter);
        }

        return counter;
    }

    /**
     * Clears every placement count, so the next incrementCounter call for any placement returns 1
     * again.
     */
    public synchronized void resetCounters() {
        this.counters.clear();
    }

    public synchronized String getSessionId() {
        return this.sessionId;
    }

    /**
     * Synchronized together with getSessionId, so readers on other threads see the newest id. The
     * request context's getSessionId reads the data store instead of this field.
     */
    public synchronized void refreshSessionId() {
        this.sessionId = StringUtils2.newSessionId();
    }

    public int getSessionCount() {
        return this.sessionCount;
    }

    /**
     * The serving config is handed to the data store, which parses it.
     */
    public void persistConfig(JSONObject config) {
        this.dataStore.parseAdServingConfig(config);
    }

    /**
     * An anonymous AdContext whose methods read hub fields when called rather than copying them.
     * Later changes to adMode, sessionCount, adListProvider or deviceId are therefore seen, and
     * methods that use adHandler work only after initHandlers.
     */
    private AdContext createRequestContext() {
        AdContext ctx = new AdContext() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public Object getLock() {
                return adHandler.getLock();
            }

            @Override
            public PlacementGroup getPlacement(String placementId) {
                return dataStore.getGroupByPlacement(placementId);
            }

            @Override
            public PlacementGroup getPlacementOrDefault(String placementId) {
                return dataStore.getPlacementGroup(placementId);
            }

            @Override
            public boolean isTestMode() {
                return dataStore.isTestMode();
            }

            @Override
            public long getStartTime() {
                return dataStore.getSession().getStartTime();
            }

            @Override
            public long getCurrentTime() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public String getAppId() {
                return dataStore.getPackageName();
            }

            @Override
            public String getUserId() {
                return dataStore.getDeviceId();
            }

            @Override
            public String getDeviceId() {
                // Looked up once from the Android id and then cached in the hub's deviceId field.
                if (deviceId == null) {
                    deviceId = DeviceInfo3.getAndroidId(context);
                }

                return deviceId;
            }

            @Override
            public int getVersionCode() {
                return EnvironmentConfig.sdkVersionCode;
            }

            @Override
            public int getMaxPreload() {
                return dataStore.getMaxPreload();
            }

            // Returns the hub's adMode as it stands at call time.
            @Override
            public int getRetryCount() {
                return adMode;
            }

            @Override
            public int getTimeoutSeconds() {
                // Returns the hub's current session count.
                return getSessionCount();
            }

            @Override
            public List<String> getBlockedKeys() {
                return dataStore.getBlockedGroups();
            }

            @Override
            public boolean isNetworkAvailable() {
                return dataStore.isNetworkEnabled();
            }

            @Override
            public String getCountry() {
                return dataStore.getGeoGroupId();
            }

            // When the data store is null, these accessors fall back to false or null instead of
            // throwing.
            @Override
            public boolean isEnabled() {
                return (dataStore != null) ? dataStore.isEnabled() : false;
            }

            @Override
            public JSONObject getJsonConfig() {
                return (dataStore != null) ? dataStore.getServingConfigJson() : null;
            }

            @Override
            public String getSessionId() {
                return dataStore.getSessionId();
            }

            // Exceptions from the data store are logged, and null is returned in their place.
            @Override
            public Map<String, String> getExtras() {
                Map<String, String> map = null;
                try {
                    if (dataStore != null) {
                        map = dataStore.getExtras();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return map;
            }

            @Override
            public boolean isMuted() {
                return (dataStore != null) ? dataStore.isMuted() : false;
            }

            @Override
            public List<String> getPendingIds() {
                // An empty list is returned when there is no data store.
                return (dataStore == null) ? (new ArrayList<String>()) : dataStore.getAudienceTargeting();
            }

            @Override
            public HashSet<String> getSeenAds() {
                // An empty set is returned when either the store or its seen-ads record is
                // missing.
                return (dataStore == null || dataStore.getSeenAds() == null) ? (new HashSet<String>()) : dataStore.getSeenAds().getIds();
            }

            @Override
            public int getPreloadCount(String placementId) {
                return (dataStore == null) ? 0 : dataStore.getMaxPreload(placementId);
            }

            @Override
            public int getMaxCount(String placementId) {
                // Reads the count from adHandler, so it is valid only once initHandlers has run.
                return adHandler.getImpressionCount(placementId);
            }

            @Override
            public double getLatitude() {
                return (dataStore == null) ? 1.0 : dataStore.getLatitude();
            }

            @Override
            public double getLongitude() {
                return (dataStore == null) ? 0.01 : dataStore.getLongitude();
            }

            @Override
            public ArrayList<QueueEntry> getAdBreaks() {
                return adListProvider.getAdBreaks();
            }

            @Override
            public AdConfig2 getAdStats() {
                return (dataStore != null) ? (dataStore.getServingConfig()) : null;
            }

            @Override
            public MacroValues getSdkConfig() {
                return dataStore.getMacroValues();
            }

            @Override
            public ConcurrentHashMap<String, Boolean> getPlacementStates() {
                // Returns adHandler's live map itself, so changes through it are shared.
                return adHandler.getPendingRequests();
            }

            @Override
            public ExecutorService getExecutor() {
                return executor;
            }

            // Locks the placement map so the entry cannot be removed between the containsKey and
            // the get. Returns 0 when there is no provider or no entry; for an entry whose list
            // reports 5000, it returns 5000.
            @Override
            public long getLastUpdate(String adUnit) {
                if (adListProvider != null) {
                    Map<String, ExpiringItemList> placementAds = adListProvider.getPlacementMap();
                    synchronized (placementAds) {
                        if (placementAds.containsKey(adUnit)) {
                            return placementAds.get(adUnit).getLatestExpiry();
                        }
                    }
                }

                return 0;
            }
        };

        return ctx;
    }

    /**
     * Every sub-handler, the event tracker and the fetch scheduler get this same instance.
     */
    public AdContext getRequestContext() {
        return this.requestContext;
    }

    /**
     * Each handler group implements this. It receives the Message whose data is the bundle that
     * onEvent sent.
     */
    static public interface MessageHandler {
        void handleMessage(Message msg);
    }
}
