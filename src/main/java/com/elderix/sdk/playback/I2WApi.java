/*
 * Acts as the process-wide singleton entry point of the ad playback SDK. getInstance creates one
 * instance whose constructor checks the integration on a background thread, then either builds the
 * whole service graph in initialize or schedules retries on the main looper. initialize wires the
 * settings, repository, download scheduler, event hub, ad loader and trackers around a single
 * EventDispatcher. Most public methods either read state from those objects or pack a call into a
 * Bundle tagged with an event type ordinal and dispatch it. Nearly every public method checks
 * enabled and isInitialized first and otherwise returns null, false or a default, while
 * enqueueTask and onAdViewAttached hold work until initialization finishes. The instance also
 * listens on the dispatcher for serving-config changes, block reports, error reports and shutdown,
 * and shutdown clears enabled.
 */
package com.elderix.sdk.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.StartupTask;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.DeviceInfo2;
import com.elderix.sdk.util.AssetChecker;
import com.elderix.sdk.util.AdvertisingIdHelper;
import com.elderix.sdk.util.MediaCacheUtil;
import com.elderix.sdk.util.ClockSource;
import com.elderix.sdk.event.EventBundles;
import com.elderix.sdk.event.EventPayload;
import com.elderix.sdk.event.EventTracker;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.event.RequestParam;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.adbreak.AdBreakInfo;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.layout.KeyValueStore;
import com.elderix.sdk.layout.ConfigUpdater;
import com.elderix.sdk.provider.MacroValues;
import com.elderix.sdk.storage.RepoDbHelper;
import com.elderix.sdk.ui.BitmapLoader;
import com.elderix.sdk.ui.impression.AdFrequencyCache;
import com.elderix.sdk.ui.impression.AppStateTracker;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.impression.MoatNoOpListener;
import com.elderix.sdk.listener.Tag;
import com.elderix.sdk.listener.Task2;
import com.elderix.sdk.listener.AdTickListener;
import com.elderix.sdk.listener.AdFilter;
import com.elderix.sdk.playback.asset.ActivityMonitor;
import com.elderix.sdk.cache.FetchScheduler;
import com.elderix.sdk.cache.FillManager;
import com.elderix.sdk.cache.FetchPlanner;
import com.elderix.sdk.cache.PrefetchTimer;
import com.elderix.sdk.cache.ReadyQueueStrategy;
import com.elderix.sdk.cache.ProviderResolveStrategy;
import com.elderix.sdk.playback.player.PlayerDelegate;
import com.elderix.sdk.http.DownloadManager;
import com.elderix.sdk.http.DownloadTask;
import com.elderix.sdk.http.HttpClient;
import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ActivityStatusListener;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements EventDispatcher.EventListener so that initialize can register it with the dispatcher.
 * getEventTypes limits delivery to the four types in subscribedEvents, and onEvent handles them.
 */
public class I2WApi implements EventDispatcher.EventListener {
    /**
     * Holds the single instance, which is created only inside the synchronized getInstance
     * methods; volatile publishes the assignment to other threads.
     */
    private static volatile I2WApi instance = null;

    /**
     * Set to true only as the last step of initialize, after every service field below has been
     * assigned. It is written on the initialization thread and read from callers' threads.
     */
    private boolean initialized = false;

    private Context context = null;
    private BitmapLoader bitmapCache = null;
    private VideoPlayerController requestManager = null;
    private AdContext settings = null;
    private EventDispatcher eventBus = null;
    private AdRequestManager adLoader = null;
    /**
     * Holds tasks queued before initialization. enqueueTask appends under a lock on the list, and
     * flushPending swaps in a fresh list under the same kind of lock, so a task added during a
     * flush lands in the new list.
     */
    private List<Task2> pendingTasks = null;
    /**
     * adListCache and preloadCache both post through the EventHub's message handler; the ad loader
     * gets the first as its listener and the second as its scheduler.
     */
    private TaskScheduler adListCache = null;
    private TaskScheduler preloadCache = null;
    private FetchScheduler downloadScheduler = null;
    private FillManager assetLoader = null;
    private FetchPlanner assetCleaner = null;
    private EventHub adManager = null;
    private TriggerThrottle adTracker = null;
    private ClockSource clock = null;
    private AppStateTracker sessionTracker = null;
    private ConnectivityReceiver connectivityReceiver = null;
    private ExecutorService executor = null;
    private Object foregroundObject = null;
    private Object interstitialView = null;
    private WeakReference<ADEventListener> eventListener = null;
    private ActivityMonitor activityMonitor = null;
    private String deviceId = null;
    /**
     * Holds the campaign ids whose ad view is currently attached to a window, kept in step by
     * sendAdViewAttached. isCampaignVisible treats membership alone as enough to answer true.
     */
    private Set<String> visibleCampaignIds = null;
    private AdPlayScheduler viewTracker = null;
    private DeviceInfo3 sdkInfo = null;
    /**
     * Acts as the master switch. It starts true, is overwritten by the result of checkIntegration,
     * and is cleared by SDK_SHUT_DOWN; almost every public method does nothing while it is false.
     */
    private boolean enabled = true;
    /**
     * Cleared only when DeviceInfo3.validate fails. The constructor uses it to tell an invalid
     * integration apart from other failures, such as unavailable storage.
     */
    private boolean integrateSettingValid = true;
    private boolean started = false;
    private AdRepository requestQueue = null;
    private Handler mainHandler = null;
    /**
     * Counts runs of retryTask; it is never reset in this class.
     */
    private int retryCount = 0;
    /**
     * Holds 1 when getInstance asked for preloading, 0 when it did not, and -1 from the
     * one-argument getInstance. It is passed to AdContext at initialization and rewritten by
     * setPreloadEnabled.
     */
    private int initType = 0;
    private KeyValueStore fileCache = null;
    private Map<String, ImpressionTracker> viewCache = new HashMap<>();
    private Tag audienceTargeting = null;
    private AdFrequencyCache frequencyCapper = null;
    /**
     * Caches the Play Services check made by isNetworkUsable: 0 means not checked yet, 1 means
     * available, 2 means unavailable.
     */
    private int networkStatus = 0;
    /**
     * Listeners are held through soft references, so the collector may clear one that nothing else
     * references. Cleared entries are skipped, not removed, when resume and pause are forwarded.
     */
    private Set<SoftReference<ActivityStatusListener>> activityListeners = null;

    // Retries initialization every two minutes, giving up after five attempts.
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Counts before testing, so the runs that reach counts 1 to 4 try to initialize.
                // The run that reaches 5 only logs and does not repost itself.
                ++retryCount;
                if (retryCount >= 5) {
                    Logger.warn("over count " + retryCount);
                } else {
                    // Reruns the full integration check each time. On success it initializes with
                    // the current initType, which setPreloadEnabled may have changed in the
                    // meantime; on failure it reposts this same runnable 120000 ms later.
                    if (checkIntegration()) {
                        initialize(initType);
                    } else {
                        if (mainHandler != null) {
                            mainHandler.postDelayed(retryTask, 2 * 60 * 1000);
                        }
                    }
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    };

    /**
     * Returned by getEventTypes; onEvent compares the decoded type against exactly these four
     * entries.
     */
    private final EventDispatcher.EventType[] subscribedEvents = {
        EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED,
        EventDispatcher.EventType.BLOCK_AD,
        EventDispatcher.EventType.SDK_ERROR,
        EventDispatcher.EventType.SDK_SHUT_DOWN
    };

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold an
     * Activity. The Handler bound to the main looper is the one used later for retries and for
     * flushing pending tasks.
     */
    private I2WApi(Context context, int initType) {
        Logger.setTag("I2WAPI");
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(context.getMainLooper());
        this.sdkInfo = new DeviceInfo3();
        this.pendingTasks = new ArrayList<>();
        this.initType = initType;

        // The integration check and initialize run off the caller's thread. getInstance therefore
        // returns before the SDK is ready, and callers must check isInitialized or go through
        // enqueueTask.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (checkIntegration()) {
                                initialize(I2WApi.this.initType);
                            } else {
                                // When preloading was requested and validation failed, the error
                                // message is logged on the main thread and no retry is scheduled.
                                // Every other failure, including invalid integration without
                                // preload or unavailable storage, waits two minutes and then
                                // retries through retryTask.
                                if (!integrateSettingValid && I2WApi.this.initType == 1) {
                                    Handler handler = new Handler(I2WApi.this.context.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Log.e(Logger.tag, sdkInfo.getErrorMessage());
                                            validatePlacement(null);
                                        }
                                    });
                                } else {
                                    mainHandler.postDelayed(retryTask, 2 * 60 * 1000);
                                }
                            }
                        } catch (Throwable t) {
                            Logger.logException(t);
                        }
                    }
                }
        ).start();
    }

    /**
     * Creates the singleton on the first call, with initType 1 or 0 from preload. Later calls keep
     * the existing instance and only forward the flag to setPreloadEnabled, so their Context
     * argument is not used.
     */
    public static synchronized I2WApi getInstance(Context context, boolean preload) {
        if (instance == null) {
            instance = new I2WApi(context, preload ? 1 : 0);
        } else {
            instance.setPreloadEnabled(preload);
        }
        return instance;
    }

    /**
     * Leaves an existing instance untouched. A first call creates it with initType -1, which is
     * distinct from both preload choices.
     */
    public static synchronized I2WApi getInstance(Context context) {
        if (instance == null) {
            instance = new I2WApi(context, -1);
        }
        return instance;
    }

    /**
     * Registers itself for connectivity broadcasts on the application context from its constructor
     * and turns each broadcast into a CONNECTIVITY_ACTION event on the dispatcher. A registration
     * failure is swallowed, and the SDK then receives no such events.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        public ConnectivityReceiver() {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, intentFilter);
            } catch (Exception e) {
            }
        }

        public void reset() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A broadcast without an action throws here; the catch below only logs it.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", EventDispatcher.EventType.CONNECTIVITY_ACTION.ordinal());
                    // eventBus is assigned at the start of initialize, before this receiver is
                    // constructed, so it is non-null whenever a broadcast arrives.
                    eventBus.dispatch(bundle);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Builds the service graph in dependency order: storage and settings first, then the services
     * from initServices, then the ad loader, throttle and trackers that need the EventHub created
     * there. Listener registration and SDK_INIT come after that. It runs on the constructor's
     * background thread or, through retryTask, on the main thread.
     */
    private void initialize(int initType) {
        DeviceInfo2.initialize(this.context);
        eventBus = new EventDispatcher();
        requestManager = new VideoPlayerController(context, new PlayerDelegate());
        audienceTargeting = new MoatNoOpListener();
        fileCache = new KeyValueStore(StorageManager.getInstance(context).getCacheDirectory());
        // AdContext needs the dispatcher and the file cache, and the repository needs AdContext,
        // so these lines cannot be reordered.
        settings = new AdContext(context, eventBus, initType, fileCache);
        requestQueue = new AdRepository(settings, eventBus, fileCache);
        clock = settings.getClock();

        // Reads the stored bitmap cache size, passing Integer.MIN_VALUE as the argument;
        // setBitmapCacheSize later writes a new size back through settings.
        int bitmapCacheSize = settings.getBitmapCacheSize(Integer.MIN_VALUE);
        bitmapCache = new BitmapLoader(bitmapCacheSize);

        deviceId = settings.getDeviceId();

        // StartupTask runs synchronously on this thread before the frequency cache or any service
        // from initServices exists.
        new StartupTask(settings, requestQueue).run();
        frequencyCapper = new AdFrequencyCache(context, settings);

        // initServices assigns assetLoader, assetCleaner, downloadScheduler and adManager. Every
        // line below that touches adManager relies on this call coming first.
        initServices();

        // The repository worker and the EventHub start before the ad loader exists, and
        // setAdListProvider hands the loader to a hub that is already running.
        requestQueue.startWorker();
        adManager.start();

        adLoader = new AdRequestManager(adManager, settings, bitmapCache);
        // Gives the loader an empty group map before refreshAll fills it.
        adLoader.setGroups(new HashMap<String, ExpiringItemList>());
        adManager.setAdListProvider(adLoader);
        adLoader.refreshAll();
        adListCache = new TaskScheduler(adManager.getMessageHandler());
        preloadCache = new TaskScheduler(adManager.getMessageHandler());

        adTracker = new TriggerThrottle(settings, eventBus);

        // The serving config can be absent, for example before the first fetch. The throttle then
        // keeps its default interval until DATA_SERVING_CFG_CHANGED reaches onDataServingChanged.
        if (settings.getServingConfig() != null) {
            adTracker.setMinIntervalMillis(settings.getServingConfig().getTriggerInterval());
        }

        adLoader.setListener(adListCache);
        adLoader.setScheduler(preloadCache);

        eventBus.addListener(settings);
        // This instance joins the dispatcher before viewTracker exists. onEvent is guarded by
        // isInitialized, which stays false until the end of this method.
        eventBus.addListener(this);
        eventBus.addListener(adManager);
        eventBus.addListener(adLoader);

        viewTracker = new AdPlayScheduler(context);
        viewTracker.addAd(settings.getPlaySettings());
        eventBus.addListener(viewTracker);

        // Pushes the starting network type as NETWORK_CHANGED only when NetworkUtil2 reports a
        // non-zero type. Any exception is ignored, so a failed probe does not stop initialization.
        try {
            int nt = NetworkUtil2.getNetworkType(this.context);
            Logger.debug("Update network status [%s]", NetworkUtil2.networkTypeName(nt));
            if (nt != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", EventDispatcher.EventType.NETWORK_CHANGED.ordinal());
                bundle.putInt("network_type", nt);
                eventBus.dispatch(bundle);
            }
        } catch (Exception e) {

        }

        // Session callbacks arrive through a Handler on the main looper, and each one becomes a
        // dispatcher event. startSession and endSession feed this tracker.
        sessionTracker = new AppStateTracker(new Handler(context.getMainLooper()),
            new AppStateTracker.SessionListener() {
                @Override
                public void onSessionStart() {
                    try {
                        // A new session resets the hub's counters and session id before
                        // SESSION_START is dispatched, so listeners of that event see the fresh
                        // values.
                        adManager.resetCounters();
                        adManager.refreshSessionId();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.SESSION_START.ordinal());
                        eventBus.dispatch(bundle);
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }

                @Override
                public void onSessionEnd(int duration) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.SESSION_END.ordinal());
                        bundle.putInt("duration", duration);
                        eventBus.dispatch(bundle);
                    } catch (Throwable t) {
                        Logger.logException(t);
                        if (adManager != null) {
                            adManager.setAdMode(2);
                        }
                    }
                }

                @Override
                public void onResumed() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.ACTIVITY_RESUME.ordinal());
                        eventBus.dispatch(bundle);

                        // Forwards the resume to every registered listener that has not been
                        // collected. activityListeners stays null until addActivityListener is
                        // first called.
                        if (activityListeners != null) {
                            Iterator<SoftReference <ActivityStatusListener>> iter = activityListeners.iterator();
                            while (iter.hasNext()) {
                                SoftReference<ActivityStatusListener> softRef = iter.next();
                                ActivityStatusListener obj = softRef.get();
                                if (obj != null) {
                                    obj.onActivityResume();
                                }
                            }
                        }

                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }

                @Override
                public void onPaused() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.ACTIVITY_PAUSE.ordinal());
                        eventBus.dispatch(bundle);

                        if (activityListeners != null) {
                            Iterator<SoftReference <ActivityStatusListener>> iter = activityListeners.iterator();
                            while (iter.hasNext()) {
                                SoftReference<ActivityStatusListener> softRef = iter.next();
                                ActivityStatusListener obj = softRef.get();
                                if (obj != null) {
                                    obj.onActivityPause();
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            });

        // SDK_INIT goes out after the session tracker exists but before the executor, the activity
        // monitor and visibleCampaignIds are created.
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.SDK_INIT.ordinal());
        eventBus.dispatch(bundle);
        // A single thread runs this executor, so the app listener receives impression and click
        // callbacks from dispatchAdEvent one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
        activityMonitor = new ActivityMonitor(SdkConfig.developBuild, context);
        activityMonitor.register(context, settings, eventBus);
        visibleCampaignIds = new HashSet<>();

        // An ad list that is already available is announced at once as DATA_ADLIST_CHANGED,
        // without waiting for a new fetch.
        if (settings.isAdListReady() == true) {
            bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal());
            eventBus.dispatch(bundle);
        }

        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.reset();

        // Set only after every field above is assigned; guarded methods called before this point
        // return their defaults.
        initialized = true;

        // Posts a flush to the main thread so that tasks queued through enqueueTask before this
        // point now run.
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        flushPending();
                    }
                }
        );
    }

    /**
     * Answers true when settings allow network use or when Play Services is missing. The Play
     * Services check runs once and is cached in networkStatus. Returns false before settings
     * exists or on any exception. Example: on a device without Play Services networkStatus becomes
     * 2 and the result is true whatever isNetworkEnabled says.
     */
    public boolean isNetworkUsable() {
        try {
            if (settings != null) {
                if (networkStatus == 0) {
                    if (AdvertisingIdHelper.isPlayServicesAvailable(context)) {
                        networkStatus = 1;
                    } else {
                        networkStatus = 2;
                    }
                }
                if (settings.isNetworkEnabled() || networkStatus == 2) {
                    return true;
                }
                return false;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
        return false;
    }

    /**
     * Swaps the pending list for an empty one under its lock, then posts each task separately to
     * the main handler, so a throwing task is logged without stopping the rest. Before
     * initialization it does nothing, and the tasks stay queued.
     */
    private void flushPending() {
        try {
            if (initialized) {
                List<Task2> queue = null;
                synchronized (pendingTasks) {
                    queue = pendingTasks;
                    pendingTasks = new ArrayList<>();
                }
                if (queue.size() != 0) {
                    if (SdkConfig.developBuild) {
                        Logger.warn("flush " + queue.size());
                    }
                    for (final Task2 task : queue) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            task.execute();
                                        } catch (Throwable t) {
                                            Logger.logException(t);
                                        }
                                    }
                                }
                        );
                    }
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Adds the task and always posts a flush. If initialization has not finished, that flush sees
     * initialized false and leaves the task for the flush posted at the end of initialize.
     */
    public void enqueueTask(final Task2 task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        flushPending();
                    }
                }
        );
    }

    /**
     * The parameter shadows the field, so this.enabled is the master switch while the bare name is
     * the preload flag. initType is always updated for a later initialize or retry, but settings
     * is told only after initialization has finished.
     */
    private synchronized void setPreloadEnabled(boolean enabled) {
        initType = enabled ? 1 : 0;

        if (this.enabled && isInitialized() && settings != null) {
            settings.setPreloadEnabled(enabled);
        }
    }

    /**
     * Requires API level 14 or later and a context, then a passing DeviceInfo3.validate, then
     * available storage; the result is stored in enabled and returned. Only a validate failure
     * clears integrateSettingValid.
     */
    private boolean checkIntegration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context != null) {
            enabled = sdkInfo.validate(context);
            if (enabled) {
                enabled = StorageManager.getInstance(context).isAvailable();
                if (!enabled) {
                    Logger.warn("the Storage is not available");
                }
            } else {
                Logger.warn("the integrate setting is not valid");
                integrateSettingValid = false;
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    public AdContext getSettings() {
        return settings;
    }

    public MacroValues getUserProfile() {
        return settings.getMacroValues();
    }

    /**
     * Returns 0 until initialized, because clock is taken from settings during initialize.
     */
    public long getClockTime() {
        return (enabled && isInitialized()) ? clock.getElapsedRealtime() : 0;
    }

    public void setActivePlacement(String placementKey) {
        if (enabled && isInitialized() && placementKey != null){
            setActivePlacements(new String[]{placementKey});
        }
    }
    /**
     * Dispatches the array as given in ACTIVE_PLACEMENT. A null array is only logged, while an
     * empty array is still dispatched.
     */
    public void setActivePlacements(String[] filters) {
            if (enabled && isInitialized()) {

            if (filters == null) {
                Logger.verbose(SdkConfig.sdkTag, "Set active placements incorrect", new Object[0]);
            } else {
                Logger.verbose(SdkConfig.sdkTag, "Set active placements: %s", Arrays.toString(filters));
                Bundle bundle = new Bundle();
                bundle.putInt("type", EventDispatcher.EventType.ACTIVE_PLACEMENT.ordinal());
                bundle.putStringArray("placement", filters);
                eventBus.dispatch(bundle);
            }
        }
    }

    /**
     * Forwards to the session tracker created in initialize, whose listener turns its callbacks
     * into session and activity events.
     */
    public void startSession() {
        if (enabled) {
            sessionTracker.activityResumed();
        }
    }

    public void endSession() {
        if (enabled) {
            sessionTracker.activityPaused();
        }
    }

    /**
     * Returns true only when the SDK is initialized with a serving config and either an ad list is
     * ready or the config enables serving. Example: with no ad list yet and serving disabled the
     * result is false; with a ready ad list the serving flag is not consulted.
     */
    public boolean canShowAd() {
        return enabled &&
            isInitialized() &&
            settings.getServingConfig() != null ?
            (settings.isAdListReady() ? true : settings.getServingConfig().isServingEnabled()) :
            false;
    }

    public void setForegroundObject(Object fgObject) {
        this.foregroundObject = fgObject;
    }

    public Object getForegroundObject() {
        return this.foregroundObject;
    }

    /**
     * While disabled or uninitialized, the view is not stored; instead its no-argument
     * onInterstitialDismissed method is invoked through reflection. Otherwise the view replaces
     * any current interstitial.
     */
    public void setInterstitialView(Object view) {
        try {
            if (!enabled || !isInitialized()) {
                if (view != null) {
                    view.getClass().getMethod("onInterstitialDismissed").invoke(view);
                }
                return;
            }

        } catch (Throwable t) {
            Logger.logException(t);
        }

        interstitialView = view;
    }

    /**
     * Clears the stored view only when the caller passes the same instance, so an older view
     * cannot release a newer one.
     */
    public void releaseInterstitialView(Object view) {
        if (interstitialView != null && view != null) {
            if (interstitialView == view) {
                interstitialView = null;
            }
        }
    }

    public Object getInterstitialView() {
        return interstitialView;
    }

    /**
     * Resolves the placement group first, which is null for a null key, and lets the serving
     * config choose the ad break info from both. Returns null before initialization or when there
     * is no serving config.
     */
    public AdBreakInfo getAdBreakInfo(String placementKey) {
        AdBreakInfo adBreakInfo = null;

        if (enabled && isInitialized()) {
            PlacementGroup campaign = getAdCampaign(placementKey);
            if (settings != null && settings.getServingConfig() != null) {
                adBreakInfo = settings.getServingConfig().getAdBreakInfo(campaign, placementKey);
            }
        }

        return adBreakInfo;
    }

    /**
     * Returns null rather than an empty list when there is no break info or schedule, so callers
     * must check for null.
     */
    public List<CEAdBreak> getAdBreaks(String placement) {
        List<CEAdBreak> adBreaks = null;

        if (enabled && isInitialized()) {
            AdBreakInfo adBreakInfo = getAdBreakInfo(placement);
            if (adBreakInfo != null && adBreakInfo.getSchedule() != null) {
                adBreaks = adBreakInfo.getSchedule().getAdBreaks();
            }
        }

        return adBreaks;
    }

    public void attachActivity(Activity activity) {
        if (enabled && isInitialized()) {
            if (activity != null) {
                activityMonitor.attach(activity, settings, eventBus);
            }
        }
    }

    /**
     * Notifies the app's weakly held ADEventListener on the single-thread executor. IMPRESSION
     * passes the place; CLICK passes the place and the trigger response label. Other event types,
     * and an unset or collected listener, are ignored.
     */
    private void dispatchAdEvent(int place, EventType event, TriggerResponse response) {
        ADEventListener adEventListener = null;

        if (eventListener != null) {
            adEventListener = eventListener.get();
        }

        if (adEventListener != null) {
            switch (event) {
                case IMPRESSION: {
                    executor.execute(new ImpressionTask(adEventListener, place));
                }
                break;
                case CLICK: {
                    String clickUrl = null;
                    if (response != null) {
                        clickUrl = response.getLabel();
                    }
                    executor.execute(new ClickTask(adEventListener, place, clickUrl));
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Stamps the required tags from settings onto the request, hands it to the trigger throttle
     * under actionKey, then notifies the app listener with the campaign's ad id as the place.
     * request.campaign must be non-null.
     */
    public void logAdEvent(final String actionKey, final TriggerThrottle.TriggerRequest request) {
        if (enabled && isInitialized()) {
            if (settings != null) {
                request.requiredTags = settings.getRequiredTags();
            }
            adTracker.submit(actionKey, request);
            dispatchAdEvent(request.campaign.getAdId(), request.trigger, request.campaign.getTriggerResponse(request.actionKey, request.trigger));
        }
    }

    /**
     * Packs all fifteen values into a Bundle through EventBundles.build and dispatches it; before
     * initialization nothing is sent.
     */
    public void reportAdEvent(
            String campaignId,
            String placement,
            boolean shown,
            Ad2 ad,
            int adView,
            int appStatus,
            int timeout,
            int adLimitStatus,
            long appReqToken,
            int adBreakSlot,
            int adLimitValue,
            long appSessionId,
            long adBreakTimeoutValue,
            int cuePointWindow,
            long cuePointTimeValue) {
        if (enabled && isInitialized()) {
            Bundle bundle = EventBundles.build(
                campaignId,
                placement,
                shown,
                ad,
                adView,
                appStatus,
                timeout,
                adLimitStatus,
                appReqToken,
                adBreakSlot,
                adLimitValue,
                appSessionId,
                adBreakTimeoutValue,
                cuePointWindow,
                cuePointTimeValue);
            eventBus.dispatch(bundle);
        }
    }

    /**
     * Delegates to StringUtils2.generateId and does not read the deviceId field set in initialize.
     */
    public String getDeviceUuid() {
        return StringUtils2.generateId();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public String getUserId() {
        // Returns the fixed string "0000000001" until the EventHub exists, and the hub's session
        // id after that.
        return (adManager == null) ? "0000000001" : adManager.getSessionId();
    }

    public int getCampaignCount(String campaignId) {
        // Returns 1 before the hub exists. After that it returns the hub's incremented counter for
        // the campaign, which onSessionStart resets.
        return (adManager == null) ? 1 : adManager.incrementCounter(campaignId);
    }

    /**
     * Dispatches AD_REQUEST as soon as the dispatcher exists, even before initialization finishes.
     * Bundle keys differ from parameter names: campaignId goes under token, adView under place and
     * requestType under result. The campaignId is returned unchanged.
     */
    public String reportAdRequest(String campaignId, String placement,
        int adView,
        int requestType,
        long startedAt,
        int shownCount,
        String cpt,
        long cpti,
        int ct,
        int placementId,
        long lastSeenTime) {
        if (enabled && eventBus != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.AD_REQUEST.ordinal());
            bundle.putString("placement", placement);
            bundle.putInt("place", adView);
            bundle.putString("token", campaignId);
            bundle.putInt("result", requestType);
            // startedAt must come from SystemClock.elapsedRealtime; for example, a startedAt of
            // 10000 read at 10450 records 450 ms.
            bundle.putLong("elapsed_time", SystemClock.elapsedRealtime() - startedAt);
            bundle.putInt("serial_no", shownCount);
            bundle.putString("app_session", cpt);
            bundle.putLong("app_req_token", cpti);
            bundle.putInt("seq_no", ct);
            bundle.putInt("ad_break_type", placementId);
            bundle.putLong("ad_break_value", lastSeenTime);
            eventBus.dispatch(bundle);
        }
        return campaignId;
    }

    /**
     * Like reportAdRequest, it needs only enabled and a dispatcher. The retryCount parameter, not
     * the field, is sent under code.
     */
    public void reportAppRequest(long appReqToken, String adBreakType, String adBreakValue, long ctd, int retryCount) {
        if (this.enabled && this.eventBus != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.APP_REQUEST.ordinal());
            bundle.putLong("app_req_token", appReqToken);
            bundle.putString("placement", adBreakType);
            bundle.putString("ad_breaks", adBreakValue);
            bundle.putLong("ctd", ctd);
            bundle.putInt("code", retryCount);
            this.eventBus.dispatch(bundle);
        }

    }

    public void fetchInBackground() {
        if (enabled && isInitialized()) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.TASK_BACKGROUND_FETCH.ordinal());
            eventBus.dispatch(bundle);
        }
    }

    public BitmapLoader getBitmapCache() {
        // Returns null while disabled or uninitialized, so callers must handle a missing cache.
        return (enabled && isInitialized()) ? bitmapCache : null;
    }

    public AdRequestManager getAdLoader() {
        return adLoader;
    }

    public PlacementGroup getAdCampaign(String placementKey) {
        // Returns null for a null key, while disabled, or before initialization.
        if (enabled && isInitialized() && placementKey != null) {
            return settings.getPlacementGroup(placementKey);
        }
        return null;
    }

    public VideoPlayerController getRequestManager() {
        return requestManager;
    }

    public boolean isStarted() {
        return started;
    }

    public void markStarted() {
        started = true;
    }

    public String getSessionId() {
        // Returns the string "NONE" instead of null while the SDK is unusable.
        return (enabled && isInitialized()) ? settings.getSessionId() : "NONE";
    }

    public void refreshConfig() {
        if (enabled && isInitialized()) {
            settings.refresh();
        }
    }

    public boolean hasAdList() {
        if (enabled && isInitialized()) {
            return settings.isAdListReady();
        }
        return false;
    }

    /**
     * Applies a new serving config to the throttle interval and to the play settings held by
     * viewTracker. A null config leaves both unchanged.
     */
    private void onDataServingChanged() {
        AdConfig2 adBreakConfig = getAdBreakConfig();

        if (adBreakConfig != null) {
            adTracker.setMinIntervalMillis(adBreakConfig.getTriggerInterval());
            viewTracker.addAd(adBreakConfig.getPlaySettings());
        }
    }

    /**
     * Turns a BLOCK_AD event, such as the one reportBlockedAd builds, into a BLOCK trigger
     * request. Campaigns unknown to the hub's policy, or with profile id -1, are skipped.
     * isBlocking is true only for the first report of a profile, because markBlockReported runs
     * before logAdEvent. Bundle keys that are absent read as 0 or null.
     */
    private void onBlockAd(Bundle bundle) {
        if (enabled) {
            String campaignId = bundle.getString("campaign_id");
            if (campaignId != null) {
                Ad2 campaign = adManager.getAdPolicy().findAd(campaignId);
                if (campaign != null && campaign.getProfileId() != -1
                    && settings != null) {
                    TriggerThrottle.TriggerRequest request = new TriggerThrottle.TriggerRequest();
                    request.campaign = campaign;
                    request.priority = bundle.getInt("place");
                    request.key = bundle.getString("placement");
                    request.actionKey = "*";
                    request.isBlocking = !settings.isBlockReported(campaign.getProfileId());
                    request.campaignId = bundle.getString("token");
                    request.trigger = EventType.BLOCK;
                    request.repeatCount = bundle.getInt("reason");
                    request.title = bundle.getString("description");
                    request.delayMillis = campaign.getDelayMillis();
                    request.expiresAt = bundle.getLong("app_req_token");
                    request.multiplier = bundle.getInt("seq_no");
                    request.slot = bundle.getInt("ad_break_type");
                    request.timeoutMillis = bundle.getLong("ad_break_value");
                    request.windowMillis = bundle.getLong("cppt");
                    request.rank = bundle.getInt("cue_point_type");
                    request.deadline = bundle.getLong("cue_point_value");
                    settings.markBlockReported(campaign.getProfileId());
                    logAdEvent(campaignId, request);
                }
            }
        }
    }

    /**
     * Decodes the type ordinal back into the enum, so senders and this receiver must share the
     * same EventDispatcher.EventType order. Events that arrive while disabled or uninitialized are
     * dropped.
     */
    @Override
    public void onEvent(Bundle bundle) {
        try {
            if (enabled && isInitialized()) {
                EventDispatcher.EventType event = EventDispatcher.EventType.values()[bundle.getInt("type")];
                if (event == EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED) {
                    onDataServingChanged();
                } else if (event == EventDispatcher.EventType.BLOCK_AD) {
                    onBlockAd(bundle);
                } else if (event == EventDispatcher.EventType.SDK_ERROR) {
                    // Sends the error report with a probability equal to the config's error sample
                    // rate. nextDouble is uniform in [0, 1), so a rate of 0.1 reports about one
                    // error in ten, 0 reports none and 1 reports all.
                    final Random r = new Random();
                    if ((r.nextDouble() * (1.0 - 0.0) + 0.0) < settings.getServingConfig().getErrorSampleRate()) {
                        String message = bundle.getString("error_message", "");
                        String reason = bundle.getString("error_reason", "");
                        ArrayList<String> stack = bundle.getStringArrayList("error_stack");
                        adManager.getEventTracker().sendError(reason, message, stack);
                    }
                } else if (event == EventDispatcher.EventType.SDK_SHUT_DOWN) {
                    // Clears enabled, which turns almost every public method into a no-op, and
                    // then marks the hub as shut down.
                    enabled = false;
                    adManager.markShutDown();
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        return Arrays.asList(subscribedEvents);
    }

    /**
     * Returns the frequency cache's isRecentlyShown answer directly. While disabled, or before the
     * cache or settings exist, it returns true.
     */
    public boolean isFrequencyAllowed(String itemId) {
        if (enabled && frequencyCapper != null && settings != null) {
            return frequencyCapper.isRecentlyShown(itemId);
        }
        return true;
    }

    public void recordFrequency(String itemId, long timestamp) {
        if (enabled && frequencyCapper != null) {
            frequencyCapper.updateTimestamp(itemId, timestamp);
        }
    }

    public String getAdBreakId() {
        String adBreakId = null;
        if (enabled && isInitialized()) {
            AdConfig2 adConfig = getAdBreakConfig();
            if (adConfig != null) {
                adBreakId = adConfig.getAdBreakId();
            }
        }
        return adBreakId;
    }

    /**
     * Unlike most getters, this needs only enabled and a settings object, not a finished
     * initialization.
     */
    public AdConfig2 getAdBreakConfig() {
        return (enabled && settings != null) ? settings.getServingConfig() : null;
    }

    private void validatePlacement(String id) {
        boolean b = "".equals(id);
    }

    /**
     * Persists the size in settings and resizes the live cache only when the size differs from the
     * current maximum; a repeated call with the same value does nothing.
     */
    public void setBitmapCacheSize(int maxSize) {
        if (enabled && bitmapCache.getMaxSize() != maxSize) {
            settings.setBitmapCacheSize(maxSize);
            bitmapCache.resize(maxSize);
            Logger.verbose(SdkConfig.sdkTag, "Maximum bitmap cache size: %s", String.valueOf(maxSize));
        }
    }

    public boolean hasPreloaded() {
        if (enabled && isInitialized()) {
            if (adManager != null) {
                // Reports the hub's live mode, and false until the SDK is initialized.
                return adManager.isLiveMode();
            }
        }

        return false;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    /**
     * Stores the list in settings, then logs its entries joined by commas. setLength drops the
     * trailing comma, so the list a, b is logged as a,b.
     */
    public void setAudienceTargeting(List<String> moatIds) {
        if(enabled && settings != null) {
            settings.setAudienceTargeting(moatIds);

            if(moatIds == null || moatIds.size() == 0) {
                Logger.verbose(SdkConfig.sdkTag, "Audience targeting is empty");
            } else {
                StringBuilder sb = new StringBuilder();

                for(String str : moatIds) {
                    sb.append(str).append(",");
                }
                sb.setLength(sb.length() - 1);

                String message = String.format("AudienceTargeting : set [%s]", sb.toString());

                Logger.verbose(SdkConfig.sdkTag, message);
            }
        }
    }

    public boolean canShowCampaign(String placementId, String campaignId) {
        if (enabled && adManager != null) {
            // Delegates the decision to the hub's policy check, and returns false while disabled
            // or before the hub exists.
            return adManager.checkPolicy(placementId, campaignId);
        } else {
            return false;
        }
    }

    public void addObserver(Object observer) {
        if (enabled) {
            adManager.setHost(observer);
        }
    }

    /**
     * Before initialization the notification is queued with enqueueTask and replayed on the main
     * thread once initialize flushes it; after that it is sent at once.
     */
    public void onAdViewAttached(final boolean attached, final Ad2 campaign) {
        if (enabled) {
            if (!isInitialized()) {
                enqueueTask(new Task2() {
                    @Override
                    public void execute() {
                        sendAdViewAttached(attached, campaign);
                    }
                });
            } else {
                sendAdViewAttached(attached, campaign);
            }
        }
    }

    /**
     * Dispatches AD_VIEW_ATTACHED_TO_WINDOW_STATE with result 1 or 0 and keeps visibleCampaignIds
     * in step. campaign must be non-null. A campaign attached twice is stored only once, so a
     * single detach removes it.
     */
    private void sendAdViewAttached(boolean attached, Ad2 campaign) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE.ordinal());
        bundle.putInt("adid", campaign.getAdId());
        bundle.putString("campaign_id", campaign.getCampaignId());
        bundle.putInt("result", attached ? 1 : 0);
        eventBus.dispatch(bundle);
        if (attached) {
            visibleCampaignIds.add(campaign.getCampaignId());
        } else {
            visibleCampaignIds.remove(campaign.getCampaignId());
        }
    }

    /**
     * Returns true at once for a campaign whose view is attached. Otherwise it is true only if the
     * repository row for the campaign is in READY state and MediaCacheUtil reports its assets as
     * cached.
     */
    public boolean isCampaignVisible(Ad2 campaign) {
        if (enabled && isInitialized()) {
            if (!visibleCampaignIds.contains(campaign.getCampaignId())) {
                RepoDbHelper.CampaignRow row = adManager.getAdPolicy().getCampaignState(campaign.getCampaignId());
                return (row != null && row.status == Ad2.ProfileState.READY.ordinal() &&
                    MediaCacheUtil.isCached(adManager.getContext(), campaign.getAssets()));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns an empty object while disabled. device_id is added only once settings exists, and a
     * failing put is logged, leaving whatever fields were added before it.
     */
    public JSONObject getDeviceInfo() {
        JSONObject obj = new JSONObject();

        if (enabled) {
            try {
                obj.put("sdk_version", DeviceInfo3.getSdkVersion());
                obj.put("os_version", DeviceInfo3.getOsVersion());
                if (settings != null) {
                    obj.put("device_id", settings.getDeviceId());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return obj;
    }

    /**
     * Builds the BLOCK_AD bundle that onBlockAd reads back. token, placement and description are
     * omitted when empty, so onBlockAd then reads null for them. Ads without a campaign id are
     * ignored.
     */
    public void reportBlockedAd(Ad ad, int reason, String message, long appReqToken) {
        if (this.enabled && ad != null && ad.getCampaignId() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventDispatcher.EventType.BLOCK_AD.ordinal());
            bundle.putInt("reason", reason);
            bundle.putString("campaign_id", ad.getCampaignId());
            bundle.putInt("place", ad.getPlace());
            if (!StringUtils2.isEmpty(ad.getToken())) {
                bundle.putString("token", ad.getToken());
            }

            if (!StringUtils2.isEmpty(ad.getPlacement())) {
                bundle.putString("placement", ad.getPlacement());
            }

            if (!StringUtils2.isEmpty(message)) {
                bundle.putString("description", message);
            }

            bundle.putLong("app_req_token", appReqToken);
            bundle.putInt("seq_no", ad.getAdSeqNum());
            bundle.putInt("ad_break_type", ad.getAdBreakType());
            bundle.putLong("ad_break_value", ad.getAdBreakValue());
            bundle.putLong("cppt", ad.getCuePointProgressTime());
            bundle.putInt("cue_point_type", ad.getCuePointType());
            bundle.putLong("cue_point_value", ad.getCuePointValue());

            this.eventBus.dispatch(bundle);
        }
    }

    /**
     * Converts each public RequestInfo into an InternalRequestInfo with a preload count of 1 and
     * forwards the array to sendPreload. A null array is logged and nothing is sent.
     */
    public void preloadAds(RequestInfo[] request, int type) {
        if (enabled) {
            // Validate RequestInfo arr
            if (request == null) {
                Logger.verbose(SdkConfig.sdkTag, "Preload param incorrect!!");
            } else {
                InternalRequestInfo[] internalRequestInfoArr = new InternalRequestInfo[request.length];
                for (int i = 0; i < request.length; i++) {
                    internalRequestInfoArr[i] = new InternalRequestInfo();
                    internalRequestInfoArr[i].getDataFromRequestInfo(request[i]);
                    internalRequestInfoArr[i].setPreloadCount(1);
                }
                sendPreload(internalRequestInfoArr, type);
            }
        }
    }

    /**
     * Checks only enabled, not initialization, and sends type under is_internal alongside the
     * parcelable request array.
     */
    public void sendPreload(InternalRequestInfo[] request, int type) {
        if (enabled) {
            // Validate RequestInfo arr
            if (request == null) {
                Logger.verbose(SdkConfig.sdkTag, "Preload param incorrect!!");
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", EventDispatcher.EventType.PRELOAD.ordinal());
                bundle.putParcelableArray("request_info", request);
                bundle.putInt("is_internal", type);

                eventBus.dispatch(bundle);
            }
        }
    }

    public AdPlayScheduler getViewTracker() {
        return viewTracker;
    }

    public boolean isFullyLoaded() {
        return (enabled && settings != null) ? settings.isFullyLoaded() : false;
    }

    public void removeObserver(Object object) {
        if (enabled) {
            adManager.setSecondaryHost(object);
        }
    }

    /**
     * Returns the tracker for itemId, or null when it is absent. A hit clears every entry in
     * viewCache, not only that one.
     */
    public ImpressionTracker takeAdView(String itemId) {
        ImpressionTracker tracker = null;
        if (viewCache.containsKey(itemId)) {
            tracker = viewCache.get(itemId);
            viewCache.clear();
        }
        return tracker;
    }

    /**
     * Creates the download, fetch and event services and injects them into one another before
     * building the EventHub from them. Several objects are shared: prefetchTimer by FillManager
     * and FetchScheduler, downloadManager and the controller by the scheduler and the hub,
     * trafficCallback by ConfigUpdater and the scheduler, and the thread pool by HttpClient and
     * the hub.
     */
    private void initServices() {
        AssetChecker assetChecker = new AssetChecker();
        ExecutorService service = createExecutor();
        HttpClient httpClient = new HttpClient(service, settings);

        EventTracker eventTracker = new EventTracker();
        PrefetchTimer prefetchTimer = new PrefetchTimer();
        prefetchTimer.setDebugEnabled(SdkConfig.developBuild);
        // These are fallback limits of 314572800 and 52428800 bytes, used while no serving config
        // exists; the config's values replace both.
        long diskCache = 314572800L;
        long availableSpace = 52428800L;
        if (settings.getServingConfig() != null) {
            diskCache = settings.getServingConfig().getDiskCacheLimit();
            availableSpace = settings.getServingConfig().getDiskCacheAvailable();
        }
        DownloadManager downloadManager = new DownloadManager(context, diskCache, availableSpace, settings, Executors.newSingleThreadExecutor());
        DownloadStrategyController controller = new DownloadStrategyController(eventBus);
        // Reports each download with non-zero traffic as an SDK_DOWNLOAD_TRAFFIC event, carrying
        // the props JSON as a string. The try count is 3 minus the retries left, so a task with 2
        // retries left reports 1.
        AdTickListener trafficCallback = new AdTickListener() {
            @Override
            public void onAdTick(DownloadTask task, long downloadTraffic, int downloadError) {
                try {
                    Logger.debug("Download traffic, file [%s], traffic [%d], error [%d]", task.getFileName(), downloadTraffic, downloadError);

                    if (downloadTraffic > 0) {
                        JSONObject props = new JSONObject();
                        EventPayload.putRaw(props, RequestParam.FILE_NAME, task.getFileName());
                        EventPayload.putRaw(props, RequestParam.URL_PATH, task.getUrlPath());
                        EventPayload.putRaw(props, RequestParam.TOTAL_FILE_SIZE, task.getTotalSize());
                        EventPayload.putRaw(props, RequestParam.DOWNLOADED_SIZE, task.getDownloadedSize());
                        EventPayload.putRaw(props, RequestParam.DATA_USAGE, downloadTraffic);
                        EventPayload.putRaw(props, RequestParam.TRY_COUNT, 3 - task.getRetriesLeft());
                        EventPayload.putRaw(props, RequestParam.ERROR_CODE, downloadError);

                        Bundle bundle = new Bundle();
                        bundle.putInt("type", EventDispatcher.EventType.SDK_DOWNLOAD_TRAFFIC.ordinal());
                        bundle.putLong("download_traffic", downloadTraffic);
                        bundle.putString("props", props.toString());
                        eventBus.dispatch(bundle);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
        ConfigUpdater configUpdater = new ConfigUpdater(settings, trafficCallback);
        assetLoader = new FillManager(
                SdkConfig.developBuild,
                context,
                downloadManager,
                requestQueue,
                eventBus,
                new ReadyQueueStrategy(SdkConfig.developBuild),
                new ProviderResolveStrategy(SdkConfig.developBuild));
        assetLoader.setPrefetchTimer(prefetchTimer);
        assetCleaner = new FetchPlanner(SdkConfig.developBuild,
            settings.getServingConfig(),
            requestQueue.getRequestState(),
            requestQueue);
        downloadScheduler = new FetchScheduler();
        downloadScheduler.setDebug(SdkConfig.developBuild);
        downloadScheduler.setContext(context);
        downloadScheduler.setErrorReporter(eventBus);
        downloadScheduler.setRepository(requestQueue);
        downloadScheduler.setRuleEngine(assetChecker);
        downloadScheduler.setTimer(prefetchTimer);
        downloadScheduler.setDownloadManager(downloadManager);
        downloadScheduler.setNetworkState(controller);
        downloadScheduler.setTrafficListener(trafficCallback);
        downloadScheduler.setSelector(assetCleaner);
        downloadScheduler.setConsumer(assetLoader);
        adManager = new EventHub(
                context,
                eventBus,
                settings,
                requestQueue,
                downloadScheduler,
                configUpdater,
                service,
                eventTracker,
                httpClient,
                downloadManager,
                controller);
        // These setters link the hub back into objects that were built before it existed;
        // initialize starts the repository worker only after they have run.
        configUpdater.setContext(adManager);
        requestQueue.setConfig(adManager);
        requestQueue.setRequestContext(adManager.getRequestContext());
        downloadScheduler.setRequestSource(adManager.getRequestContext());
        requestQueue.setTracker(eventTracker);
        requestQueue.setEngine(httpClient);
    }

    /**
     * For n processors the core size is 2n+1 and the maximum is 4n+1, so a 4-core device gets 9
     * core threads. Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue
     * instead of adding threads, and idle core threads time out after 60 seconds.
     */
    private ExecutorService createExecutor() {
        final int mCpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        mCpuCount * 2 + 1,
                        mCpuCount * 2 * 2 + 1,
                        60,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Returns true when the placement maps to a group and the ad loader picks at least one ad for
     * the group's name with no filter.
     */
    public boolean hasPlayableAd(String placementKey) {
        if (enabled && adLoader != null && settings != null) {
            PlacementGroup campaign = settings.getPlacementGroup(placementKey);
            return (campaign != null && adLoader.pickAd(campaign.getName(), (AdFilter) null).getCount() > 0);
        }
        return false;
    }

    /**
     * Each call wraps the listener in a new SoftReference, and SoftReference keeps identity
     * equality, so the set does not merge repeated registrations of the same listener.
     */
    public void addActivityListener(ActivityStatusListener obj) {
        if (enabled && isInitialized() && obj != null) {
            if (activityListeners == null) {
                activityListeners = new HashSet<>();
            }

            activityListeners.add(new SoftReference<>(obj));
        }
    }

    /**
     * Requires a serving config and a profile in addition to finished initialization.
     */
    public boolean isSdkReady() {
        return  isInitialized() &&
            settings != null &&
            settings.getServingConfig() != null &&
            settings.getProfile() != null;
    }

    /**
     * Runs on the single-thread executor and passes the place as a decimal string. Exceptions
     * thrown by the app's listener are swallowed, and the executor thread keeps running.
     */
    private class ImpressionTask implements Runnable {
        final ADEventListener listener;
        final int place;

        public ImpressionTask(ADEventListener listener, int place) {
            this.listener = listener;
            this.place = place;
        }

        @Override
        public void run() {
            try {
                this.listener.onAdImpression(String.valueOf(place));
            } catch (Exception e) {

            }
        }
    }

    /**
     * token carries the trigger response label chosen in dispatchAdEvent and may be null.
     */
    private class ClickTask implements Runnable {
        final ADEventListener listener;
        final int place;
        final String token;

        public ClickTask(ADEventListener listener, int place, String token) {
            this.listener = listener;
            this.place = place;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                this.listener.onAdClick(String.valueOf(place), token);
            } catch (Exception e) {

            }
        }
    }

    public boolean isDebugEnabled() {
        return SdkConfig.developBuild;
    }

    /** The impression tracker of the ad view shown for a placement, if one is tracked. */
    public ImpressionTracker findTracker(String placementId) {
        // Returns null before initialize creates viewTracker.
        return viewTracker != null ? viewTracker.findTracker(placementId) : null;
    }

    /** An ad view attached to or left its window. */
    public void setAdAttached(boolean attached, Ad2 campaign) {
        // Unlike onAdViewAttached, this queues nothing before initialization; the call is simply
        // dropped.
        if (enabled && isInitialized() && campaign != null) {
            sendAdViewAttached(attached, campaign);
        }
    }

    public boolean isAdAvailable(Ad2 campaign) {
        return enabled && isInitialized() && isCampaignVisible(campaign);
    }

    /** The serving config may switch off replaying a finished video by itself. */
    public boolean isAutoReplayDisabled() {
        AdConfig2 config = getAdConfig();
        // Reads the flag from the config's JSON form, defaulting to false when the key is missing
        // or there is no config.
        return config != null && config.toJson().optBoolean("auto_replay_disabled", false);
    }

    public AdConfig2 getAdConfig() {
        // Needs only a settings object, not enabled or a finished initialization.
        return settings != null ? settings.getAdConfig() : null;
    }
}
