/*
 * Schedules asset downloads for ad groups. Each entry point (fetchAll, fetchNow, fetchUnit, the
 * timer callback and reschedule) fills an InternalRequestInfo with a start time, a lookahead, a
 * fetch name, an added time and a numeric fetch type. It then goes through scheduleFetch, or
 * straight into processFetch. processFetch has the FetchPlanner fill a priority heap with
 * candidates and hands them to the FillManager. An AdEventListener then tracks the single
 * in-flight ad in currentCandidate and currentDownload, guarded by this instance's monitor. Every
 * fetch path first passes isBlocked, so all setters must have run, and reload must have set config
 * and serving.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.http.DownloadManager;
import com.elderix.sdk.http.DownloadTask;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.listener.AdEventListener;
import com.elderix.sdk.listener.AdRepository;
import com.elderix.sdk.listener.AdResultListener;
import com.elderix.sdk.listener.DownloadResultListener;
import com.elderix.sdk.listener.TextWriter;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.AdPriority;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.model.ad.Asset.AssetType;
import com.elderix.sdk.playback.DownloadStrategyController;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.util.AssetChecker;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.listener.AdTickListener;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * All collaborators start null and are injected through setters. setConsumer, setTimer and
 * setSelector must come before bindHandler and setRequestSource, which dereference them.
 */
public class FetchScheduler {
    private Context context = null;
    private boolean debug = false;
    /**
     * Written only by reload from the serving config; while false, hasMissingDependencies blocks
     * every fetch.
     */
    private boolean serving = false;
    private FetchUtils config = null;
    private AdContext requestSource = null;
    private FetchPlanner selector = null;
    /**
     * reload overwrites this with the request source's test-mode flag, so a true set earlier
     * through setAssetReady survives a reload only when it goes through clear.
     */
    private boolean assetReady = false;
    /**
     * Set by shutDown and never reset in this class, so once true every later fetch is blocked.
     */
    private boolean shutdown = false;
    /**
     * The ad the consumer last allowed to download. isAdAllowed sets it; onAdProgress for a
     * matching key or onAdClosed clears it. It is read and written only under this instance's
     * monitor.
     */
    private Ad2 currentCandidate = null;
    /**
     * The download paired with currentCandidate; resume and shutDown cancel it if present.
     */
    private DownloadTask currentDownload = null;
    private DownloadManager downloadManager = null;
    private DownloadStrategyController networkState = null;
    private AssetChecker ruleEngine = null;
    private FillManager consumer = null;
    private EventDispatcher errorReporter = null;
    private DownloadResultListener downloadListener = null;
    private AdResultListener eventListener = null;
    /**
     * Computed by updateAllowedTypes; when null or empty, fetching is blocked unless the request
     * source is muted.
     */
    private List<AssetType> allowedTypes = null;
    private PrefetchTimer timer = null;

    private AdRepository repository = null;

    public void setRepositoryEventListener(AdResultListener listener) {
        this.eventListener = listener;
    }

    public void setDownloadListener(DownloadResultListener listener) {
        this.downloadListener = listener;
    }

    public void setAssetReady(boolean assetReady) {
        this.assetReady = assetReady;

        if (this.debug) {
            Logger.warn("isAssetReady[" + assetReady + "]");
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The timer listener receives a group name on timeout and issues a fetch of type 5 for that
     * group, with the added time set to Long.MAX_VALUE.
     */
    public void bindHandler(Handler handler) {
        this.consumer.setHandler(handler);
        this.timer.setHandler(handler);
        this.timer.setListener(new TextWriter() {
            @Override
            public void write(String group) throws IOException {
                if (FetchScheduler.this.debug) {
                    Logger.warn("    [" + group + "] decision timeout");
                }

                // The callback checks again here, since state such as shutdown or serving may have
                // changed after the timer was armed.
                if (FetchScheduler.this.isBlocked()) {
                    return;
                }

                long now = FetchScheduler.this.requestSource.getStartTime();
                InternalRequestInfo param = new InternalRequestInfo();
                param.setNow(now);
                // The lookahead equals now here, unlike the predictive branch of reschedule, which
                // adds getLookaheadMillis.
                param.setLookahead(now);
                param.setFetchName(FetchScheduler.this.selector.getSelectTypeName(5));
                param.setAddedTime(Long.MAX_VALUE);
                param.setFetchType(5);
                param.setGroupName(group);

                FetchScheduler.this.scheduleFetch(param);
            }
        });
    }

    public void setConsumer(FillManager consumer) {
        this.consumer = consumer;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDownloadManager(DownloadManager mgr) {
        this.downloadManager = mgr;
    }

    public void setNetworkState(DownloadStrategyController ns) {
        this.networkState = ns;
    }

    public void setSelector(FetchPlanner selector) {
        this.selector = selector;
    }

    public void setRuleEngine(AssetChecker checker) {
        this.ruleEngine = checker;
    }

    /**
     * The selector and consumer must already be set, because the new source is pushed into both
     * immediately.
     */
    public void setRequestSource(AdContext source) {
        this.requestSource = source;
        this.selector.setRequest(this.requestSource);
        this.consumer.setSettings(this.requestSource);
    }

    public void setErrorReporter(EventDispatcher reporter) {
        this.errorReporter = reporter;
    }

    public void setRepository(AdRepository repo) {
        this.repository = repo;
    }

    /**
     * A null array is ignored. Every element is mutated in place as type 0 with the same now
     * value, and each is scheduled separately, so each gets its own batch and fresh usage records.
     */
    public synchronized void fetchAll(final InternalRequestInfo[] params) throws IOException {
        if (!this.isBlocked()) {
            if (params != null) {
                final long now = this.requestSource.getStartTime();

                for (InternalRequestInfo param : params) {
                    param.setNow(now);
                    param.setLookahead(now);
                    param.setFetchName(this.selector.getSelectTypeName(0));
                    param.setAddedTime(Long.MIN_VALUE);
                    param.setFetchType(0);

                    this.scheduleFetch(param);
                }
            }
        }
    }

    /**
     * Requests for a group with no placement are dropped after a debug log. Otherwise the method
     * opens a download batch, asks the selector which groups this type selects, and stamps the
     * group's entry with the request's added time and placement id. It then runs processFetch with
     * a heap and usage records that are fresh for this request.
     */
    void scheduleFetch(final InternalRequestInfo param) throws IOException {
        String group = param.getGroupName();
        String process = param.getFetchName();
        String id = param.getPlacement();
        int type = param.getFetchType();

        if (this.requestSource.getPlacementOrDefault(group) == null) {
            if (this.debug) {
                Logger.warn("invalid group[" + group + "] to " + process);
            }
        } else {
            if (this.debug) {
                Logger.warn("start to " + process + " [" + group + "] [" + id + "]");
            }

            // The batch is started before selection, so it is opened even when selectGroups
            // returns nothing.
            this.downloadManager.startBatch();

            // layerRecords maps a layer number to labels already used, and recored collects ids
            // across the processFetch calls that share it. Here both are new per request; in
            // reschedule, recored spans all groups of one pass.
            HashMap<Integer, HashSet<String>> layerRecords = new HashMap<Integer, HashSet<String>>();
            HashSet<String> recored = new HashSet<String>();

            LinkedHashMap<String, QueueEntry> selectedGroups = this.selector.selectGroups(group, this.requestSource.getAdBreaks(), type);

            if (selectedGroups.size() == 0) {
                if (this.debug) {
                    Logger.warn("no need to process " + process);
                }
            } else {
                QueueEntry prof = selectedGroups.get(group);
                prof.setActivatedAt(param.getAddedTime());
                prof.setSource(id);

                // The initial capacity of 5 only presizes the heap; order comes from
                // ResolveSlotComparator.
                PriorityQueue<AdCandidate> heap = new PriorityQueue<AdCandidate>(5, new ResolveSlotComparator());
                this.processFetch(param, prof, layerRecords, recored, heap);
            }
        }
    }

    /**
     * When the repository reports the layer as enabled, no fetch is made, and an active prefetch
     * timer for the group is cancelled. Otherwise a type 4 fetch is scheduled whose name carries
     * the layer, e.g. layer 3 appends "[3]". Unlike fetchNow, this method is not synchronized.
     */
    public void fetchUnit(String group, int layer) throws IOException {
        if (!this.isBlocked()) {
            if (this.repository.isEnabledAt(layer)) {
                if (this.timer.isPrefetching(group)) {
                    if (this.debug) {
                        Logger.warn("    [" + group + "] stop by invalid unit");
                    }

                    this.timer.cancelPrefetch(group);
                }
            } else {
                final long now = this.requestSource.getStartTime();
                InternalRequestInfo param = new InternalRequestInfo();
                param.setGroupName(group);
                param.setFetchName(this.selector.getSelectTypeName(4) + "["+layer+"]");
                param.setNow(now);
                param.setLookahead(now);
                param.setAddedTime(Long.MAX_VALUE);
                param.setFetchType(4);
                this.scheduleFetch(param);
            }
        }
    }

    /**
     * Mutates the caller's object into a type 2 request with added time Long.MIN_VALUE before
     * scheduling it.
     */
    public synchronized void fetchNow(InternalRequestInfo params) throws IOException {
        if (!this.isBlocked()) {
            final long now = this.requestSource.getStartTime();

            params.setNow(now);
            params.setLookahead(now);
            params.setFetchName(this.selector.getSelectTypeName(2));
            params.setAddedTime(Long.MIN_VALUE);
            params.setFetchType(2);

            this.scheduleFetch(params);
        }
    }

    /**
     * Clears the repository, then plans fetches for every break. With predictive prefetch enabled
     * it uses the type 3 selection with lookahead = now + getLookaheadMillis, e.g. now 10000 and
     * 30000 ms gives 40000. When disabled, it uses the type 1 selection with lookahead = now.
     * Pending downloads are cleared only when the chosen selection is non-empty.
     */
    public synchronized void reschedule(EventDispatcher.EventType event) throws IOException {
        if (!this.isBlocked()) {
            this.repository.clear();

            boolean isDisablePredictivePrefetch = this.config.isPredictiveDisabled();
            final long now = this.requestSource.getStartTime();

            HashMap<Integer, HashSet<String>> layerRecords = new HashMap<Integer, HashSet<String>>();
            HashSet<String> recored = new HashSet<String>();
            ArrayList<QueueEntry> profiles = this.requestSource.getAdBreaks();

            // Computed before the branch so the debug line can report its size, even though it is
            // fetched only when predictive prefetch is disabled.
            LinkedHashMap<String, QueueEntry> immedate = this.selector.selectGroups(null, profiles, 1);

            if (this.debug) {
                Logger.warn("start to reschedule [" + event.toString() + "], pool size[" + immedate.size() + "], isDisablePredictivePrefetch[" + isDisablePredictivePrefetch + "]");
            }

            if (!isDisablePredictivePrefetch) {
                LinkedHashMap<String, QueueEntry> prefetch = this.selector.selectGroups(null, profiles, 3);

                if (prefetch.size() > 0) {
                    this.downloadManager.clearPending();
                    this.downloadManager.startBatch();

                    final long lookaheadMillis = this.config.getLookaheadMillis();
                    final long lookahead = now + lookaheadMillis;

                    for (Map.Entry<String, QueueEntry> entry : prefetch.entrySet()) {
                        // Usage records restart for each group in the predictive branch, while
                        // recored keeps accumulating across groups.
                        layerRecords = new HashMap<Integer, HashSet<String>>();

                        QueueEntry prof = entry.getValue();
                        InternalRequestInfo param = new InternalRequestInfo();
                        param.setFetchType(3);
                        param.setNow(now);
                        param.setLookahead(lookahead);

                        PriorityQueue<AdCandidate> heap = new PriorityQueue<AdCandidate>(5, new ResolveSlotComparator());
                        this.processFetch(param, prof, layerRecords, recored, heap);
                    }
                }
            } else {
                if (immedate.size() > 0) {
                    this.downloadManager.clearPending();
                    this.downloadManager.startBatch();

                    // In this branch layerRecords is shared across all groups, so layer usage
                    // recorded for one group carries into the next.
                    for (Map.Entry<String, QueueEntry> entry : immedate.entrySet()) {
                        QueueEntry prof = entry.getValue();
                        InternalRequestInfo param = new InternalRequestInfo();
                        param.setFetchType(1);
                        param.setNow(now);
                        param.setLookahead(now);

                        PriorityQueue<AdCandidate> heap = new PriorityQueue<AdCandidate>(5, new ResolveSlotComparator());
                        this.processFetch(param, prof, layerRecords, recored, heap);
                    }
                }
            }
        }
    }

    /**
     * Starts from the labels of active downloads plus the in-flight candidate's id, and records
     * that candidate's layer under this profile's label. The planner then adds profile candidates
     * and, for some types, unit candidates. A non-empty heap goes to the consumer, which builds a
     * pool with the listener below and then processes it. An empty heap only logs.
     */
    void processFetch(
            final InternalRequestInfo param,
            final QueueEntry prof,
            HashMap<Integer, HashSet<String>> layerRecords,
            HashSet<String> recored,
            PriorityQueue<AdCandidate> heap
    ) throws IOException {
        boolean collectUnitAd = false;
        int type = param.getFetchType();
        long now = param.getNow();

        // fetch types 0, 2 and 3 also collect unit candidates
        switch (type) {
            case 2:
                collectUnitAd = true;
                break;
            case 4:
                collectUnitAd = false;
                break;
            case 1:
                collectUnitAd = false;
                break;
            case 3:
                collectUnitAd = true;
                break;
            case 5:
                collectUnitAd = false;
                break;
            case 0:
                collectUnitAd = true;
                break;
            default:
                if (this.debug) {
                    Logger.error("invalid select group type");
                }
                break;
        }

        // This set is added to below, so the consumer sees the in-flight candidate among the
        // active ids.
        final Set<String> currentAdIds = this.downloadManager.getActiveLabels();

        // The lock makes the candidate's id and layer read together, consistent with the listener
        // callbacks that change them under the same monitor.
        synchronized (this) {
            if (this.currentCandidate != null) {
                currentAdIds.add(String.valueOf(this.currentCandidate.getId()));

                int adUsed = this.currentCandidate.getLayer();
                this.selector.recordUsage(layerRecords, adUsed, prof.getLabel());
            }
        }

        this.selector.addProfileCandidates(type, prof, now, param.getLookahead(), layerRecords, this.ruleEngine, this.allowedTypes, heap);

        if (collectUnitAd) {
            this.selector.addUnitCandidates(prof, now, layerRecords, this.config, this.ruleEngine, heap);
        }

        if (heap.size() > 0) {
            AdPriority pool = this.consumer.collectCandidates(param, prof, currentAdIds, recored, heap, new AdEventListener() {
                @Override
                public boolean isAdAllowed(Ad2 ad, DownloadTask download) {
                    synchronized (FetchScheduler.this) {
                        FetchScheduler.this.currentCandidate = ad;
                        FetchScheduler.this.currentDownload = download;
                    }

                    if (FetchScheduler.this.debug) {
                        Logger.warn("    [" + download.getAdId() + "][" + download.getIndex() + "] layer[" + download.getLayer() + "] weight[" + download.getAd().getWeight() + "] start to download [" + download.getFile().getName() + "]");
                    }

                    return true;
                }

                @Override
                public void onAdProgress(DownloadTask download, int previousState, long progress) {
                    synchronized (FetchScheduler.this) {
                        if (null != FetchScheduler.this.currentCandidate) {
                            if (download.getKey().equals(FetchScheduler.this.currentCandidate.getId())) {
                                FetchScheduler.this.currentCandidate = null;
                                FetchScheduler.this.currentDownload = null;
                            }
                        }
                    }

                    if (FetchScheduler.this.downloadListener != null) {
                        FetchScheduler.this.downloadListener.onDownloadResult(download, progress, previousState);
                    }

                    if (FetchScheduler.this.debug && previousState != 5) {
                        Logger.warn("    [" + download.getAdId() + "][" + download.getIndex() + "] Failed to download asset[%s] for error[%s]", download.getUrl(), DownloadManager.describeError(previousState));
                    }
                }

                @Override
                public void onAdShown(DownloadTask download) {}

                @Override
                public void onAdClosed(DownloadTask download, long progress) {
                    try {
                        if (FetchScheduler.this.downloadListener != null) {
                            FetchScheduler.this.downloadListener.onDownloadResult(download, progress, -1);
                        }
                    } catch (Throwable t) {
                        ErrorReporter.reportError(FetchScheduler.this.errorReporter, t);
                    }finally{
                        synchronized (FetchScheduler.this) {
                            FetchScheduler.this.currentCandidate = null;
                            FetchScheduler.this.currentDownload = null;
                        }
                    }
                }

                @Override
                public void onRequestError(AdCandidate ad) {
                    if (FetchScheduler.this.debug) {
                        Logger.warn("    " + ad.toString() + " consumed");
                    }
                }

                @Override
                public void onRequestErrorWithMessage(AdCandidate candidate, String message) {
                    if (FetchScheduler.this.debug) {
                        Logger.warn("    " + candidate.toString() + " abandoned " + message);
                    }
                }

                @Override
                public void onAdLoaded(Ad2 task, boolean success, String msg) {
                    if (FetchScheduler.this.eventListener != null) {
                        FetchScheduler.this.eventListener.onAdResult(task, success, msg);
                    }
                }
            });

            this.consumer.processCandidates(pool);
        } else {
            if (this.debug) {
                Logger.warn("    [" + prof.getLabel() + "] no candidate to fetch");
            }
        }
    }

    public void setTimer(PrefetchTimer timer) {
        this.timer = timer;
    }

    /**
     * Without ad stats, serving becomes false and config null, so isBlocked fails until a later
     * reload finds stats. With stats, config is assigned before the timer timeout and
     * updateAllowedTypes read it.
     */
    public synchronized void reload() {
        this.assetReady = this.requestSource.isTestMode();

        AdConfig2 ad = this.requestSource.getAdStats();

        if (ad == null) {
            this.serving = false;
            this.config = null;
        } else {
            this.serving = ad.getServingConfig().isServing();
            this.config = ad.getFetchUtils();
            this.selector.setConfig(ad);
            this.consumer.applyConfig(ad);
            this.timer.setTimeoutMillis(this.config.getTimeoutMillis());

            this.updateAllowedTypes();
        }
    }

    /**
     * Recomputes allowed types and cancels the in-flight download if any. The in-flight fields are
     * not cleared here.
     */
    public synchronized void resume() {
        this.updateAllowedTypes();

        if (this.currentDownload != null) {
            this.currentDownload.cancel();
        }
    }

    /**
     * Leaves the previous list unchanged when the rule engine, config or request source is
     * missing.
     */
    void updateAllowedTypes() {
        if (this.ruleEngine != null && this.config != null && this.requestSource != null) {
            this.allowedTypes = this.ruleEngine.filterTypes(this.config, this.requestSource.getTimeoutSeconds());
        }
    }

    /**
     * 返回是否正在阻断
     */
    boolean isBlocked() {
        // Dependencies are checked first so failsConstraints can dereference networkState,
        // requestSource and ruleEngine. A constraint failure also cancels pending downloads, so
        // this check has a side effect.
        boolean result = false;
        if (this.hasMissingDependencies()) {
            result = true;
            if (this.debug) {
                Logger.warn(this + " sanity check not pass");
            }
        } else if (this.failsConstraints()) {
            result = true;
            this.downloadManager.cancelPending();

            if (this.debug) {
                Logger.warn(this + " fetch constraints not pass");
            }
        }
        return result;
    }

    private boolean hasMissingDependencies() {
        return this.shutdown || !this.serving || !this.assetReady || this.downloadManager == null || this.networkState == null || this.config == null || this.context == null || this.ruleEngine == null || requestSource == null || this.selector == null || this.consumer == null || this.repository == null || this.timer == null || this.errorReporter == null;
    }

    private boolean failsConstraints() {
        // Blocked when the network strategy is STRATEGY_NONE. When the source is not muted, it is
        // also blocked if checkConstraints returns true or no asset types are allowed; muting
        // bypasses these two checks.
        return this.networkState.getStrategy() == DownloadStrategyController.STRATEGY_NONE || (!this.requestSource.isMuted() && this.ruleEngine.checkConstraints(this.requestSource.getRetryCount(), this.requestSource.getTimeoutSeconds(), this.context, config)) || (!this.requestSource.isMuted() && (this.allowedTypes == null || this.allowedTypes.size() == 0));
    }

    /**
     * Null-checks the download manager so shutdown works even if called before all setters ran.
     */
    public synchronized void shutDown() {
        this.shutdown = true;

        if (this.currentDownload != null) {
            this.currentDownload.cancel();
        }

        if (this.downloadManager != null) {
            this.downloadManager.stopAll();
        }

        if (this.debug) {
            Logger.warn(this + " shut down");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("shutdown[").append(this.shutdown).append("]");
        sb.append("serving[").append(this.serving).append("]");
        sb.append("asset[").append(this.assetReady).append("]");
        sb.append("download[").append((this.downloadManager == null) || (this.networkState == null)).append("]");
        sb.append("ctx[").append(this.context == null).append("]");
        sb.append("DtPvid[").append(this.requestSource == null).append("]");
        sb.append("sect[").append(this.selector == null).append("]");
        sb.append("repo[").append(this.repository == null).append("]");
        sb.append("dt[").append(this.timer == null).append("]");
        sb.append("mc[").append(this.errorReporter == null).append("]");
        sb.append("consume[").append(this.consumer == null).append("]");
        sb.append("allowTypes[").append((this.allowedTypes == null) || (this.allowedTypes.size() == 0)).append("]");
        sb.append("prefetch[").append(this.config == null).append("]");

        return sb.toString();
    }

    private AdTickListener trafficListener = null;

    public void setTrafficListener(AdTickListener listener) {
        this.trafficListener = listener;
    }

    /**
     * Drops the planned fetches after a config change; the next event plans again. Assets that
     * were ready stay ready.
     */
    public synchronized void clear() {
        // reload overwrites assetReady with the test-mode flag, so the old value is saved and ORed
        // back, e.g. ready true with test mode false stays true.
        boolean ready = this.assetReady;
        reload();
        this.assetReady |= ready;
    }

    /** Plans the fetches an event calls for; a failure is logged, the queue keeps running. */
    public void post(EventDispatcher.EventType event) {
        try {
            reschedule(event);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * The unit id is passed as the layer to fetchUnit; an IOException is logged, not rethrown.
     */
    public void resolveUnit(String group, int unitId) {
        try {
            fetchUnit(group, unitId);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    public void setReady(boolean ready) {
        setAssetReady(ready);
    }

    /**
     * Same as fetchNow, but an IOException is logged instead of propagated.
     */
    public void enqueue(InternalRequestInfo info) {
        try {
            fetchNow(info);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * Same as fetchAll, but an IOException stops the remaining elements and is only logged.
     */
    public void enqueueAll(InternalRequestInfo[] infos) {
        try {
            fetchAll(infos);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
