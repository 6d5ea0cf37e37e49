/*
 * Refreshes the SDK's remote configuration through a chain of deferred steps and announces when
 * the refresh ends. startUpdate blocks overlapping runs, then fetches geo info, the ad serving
 * config and the placement hierarchy one after another. After those three, the assets, ad source
 * (followed by hotpatch or prepare), tag setting and audience user tag steps run as one group.
 * Every step records its outcome and timing in a single shared StepMap and only ever resolves,
 * never rejects, so a failed step does not stop later ones. When the group settles, a finish event
 * is dispatched, the repeating timeout is cancelled and any pending forced update is started.
 */
package com.elderix.sdk.layout;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.elderix.jdeferred.AlwaysCallback;
import com.elderix.jdeferred.Deferred;
import com.elderix.jdeferred.DoneCallback;
import com.elderix.jdeferred.DonePipe;
import com.elderix.jdeferred.Promise;
import com.elderix.jdeferred.impl.DefaultDeferredManager;
import com.elderix.jdeferred.impl.DeferredObject;
import com.elderix.jdeferred.multiple.MasterProgress;
import com.elderix.jdeferred.multiple.MultipleResults;
import com.elderix.jdeferred.multiple.OneReject;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.http.DownloadManager;
import com.elderix.sdk.http.DownloadTask;
import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.listener.AdTickListener;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.provider.AdRepository;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.GeoUrls;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps state across runs: the updating flag, the handler fetched on first use and
 * the time of the last run that counted. setContext must be called before startUpdate or
 * needsUpdate, because both read from context.
 */
public class ConfigUpdater {
    /**
     * Keys of the StepMap, one per stage of a run; the order stages actually run in comes from the
     * chain built in startUpdate, not from this declaration order.
     */
    private enum Step {
        NONE,
        GEO_INFO,
        AD_SERVING_CONFIG,
        ASSETS,
        PLACEMENT_HIERARCHY,
        AD_SOURCE_CONFIG,
        HOTPATCH,
        PREPARE,
        TAG_SETTING,
        AUDIENCE_USER_TAG
    }

    /**
     * Stays NONE until setStepResult records an outcome; DOES_NOT_NEED_UPDATE marks a stage
     * skipped because its data was already current or had nothing to fetch.
     */
    private enum ResultState {
        NONE,
        SUCCESS,
        FAILED,
        DOES_NOT_NEED_UPDATE
    }

    /**
     * Timing record for one stage: startTime is set by addStep and endTime by setStepResult, both
     * as wall-clock milliseconds.
     */
    class StepStatus {
        Step step = Step.NONE;
        ResultState result = ResultState.NONE;
        long startTime = 0;
        long endTime = 0;

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("Flow[").append(step.toString()).append("] ");
            str.append("State[").append(result).append("] ");
            str.append("start[").append(startTime).append("] ");
            str.append("end[").append(endTime).append("] ");
            // Duration is endTime minus startTime, so start 1000 and end 1250 prints total[250
            // ms].
            str.append("total[").append(endTime-startTime).append(" ms").append("]");
            return str.toString();
        }
    }

    /**
     * Delay in milliseconds before timeoutRunnable first fires after a run starts; the runnable
     * then reposts itself using its own 30000 literal, not this field.
     */
    final private int timeout = 30000;

    /**
     * One map is created per run and passed, via every resolve, to each step, so all stages write
     * into the same object; the access methods are synchronized because steps in the parallel
     * group record results from their own callbacks.
     */
    class StepMap extends HashMap<Step, StepStatus> {
        private static final long serialVersionUID = 1L;

        /**
         * A repeated call for the same step is ignored, so the first start time is the one that is
         * kept.
         */
        public synchronized void addStep(Step step) {
            if (!containsKey(step)) {
                StepStatus status = new StepStatus();
                status.step = step;
                status.startTime = System.currentTimeMillis();
                put(step, status);
            }
        }

        /**
         * Steps that were never added are ignored; calling this again for the same step overwrites
         * both the result and the end time.
         */
        public synchronized void setStepResult(final Step step, ResultState result) {
            if (containsKey(step)) {
                get(step).result = result;
                get(step).endTime = System.currentTimeMillis();

                // The Toast is posted through the shared handler, so it is shown on that handler's
                // thread rather than on whichever thread delivered the step's callback.
                if (SdkConfig.developBuild && result == ResultState.SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context.getContext(), "Update config: " + step.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        public synchronized boolean isStepSucceeded(Step step) {
            // False both for an absent step and for one that ended FAILED or DOES_NOT_NEED_UPDATE.
            return containsKey(step) && get(step).result == ResultState.SUCCESS;
        }

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();

            // An empty map yields an empty string, with no Total Time line.
            if (size() > 0) {
                long total = 0;
                Iterator<StepStatus> it = values().iterator();
                while (it.hasNext()) {
                    StepStatus status = it.next();
                    str.append(status).append("\n");
                    // Sums the duration of each step; steps in the parallel group overlap, so this
                    // total can be larger than the run's actual elapsed time.
                    total+=status.endTime-status.startTime;
                }

                str.append("Total Time[").append(total).append(" ms]").append("\n");
            }

            return str.toString();
        }
    }

    /**
     * Set through setContext; supplies the message handler, the event dispatcher, the HTTP client
     * used by the steps, the download queue and the ad policy.
     */
    private EventHub                context = null;
    /**
     * Holds the per-area "needs update" flags and the parsed configuration that the steps read and
     * write.
     */
    private AdContext            flags = null;
    /**
     * Told about the assets download once it finishes, with the error code on failure or -1 on
     * completion.
     */
    private AdTickListener      downloadListener = null;

    /**
     * Read and written only while holding this instance's monitor; true from the start of
     * startUpdate until the always-callback or the catch path clears it.
     */
    private boolean             updating = false;
    private Handler             handler = null;
    /**
     * SystemClock.elapsedRealtime value of the last run that counted; it stays 0 until the first
     * such run.
     */
    private long                lastUpdateTime = 0l;

    public ConfigUpdater(AdContext flags, AdTickListener downloadListener) {
        this.flags = flags;
        this.downloadListener = downloadListener;
    }

    /***************************************************************************
     *
     *  Lifecycle
     *
     **************************************************************************/
    public void setContext(EventHub context) { this.context = context; }

    /***************************************************************************
     *
     *  Public APIs
     *
     **************************************************************************/
    public void startUpdate() {
        // Runs one full update unless another run is still in progress; it returns at once and
        // completes later through the always-callback.
        try {
            synchronized (this) {
                // Test-and-set under the lock, so two concurrent callers cannot both start a run.
                if (updating) return;
                updating = true;
            }

            if (SdkConfig.developBuild) {
                Logger.debug("Update config begin");
            }

            // The handler is taken from the context only on first use and kept for every later run
            // and for the Toasts.
            if (handler == null) {
                handler = context.getMessageHandler();
            }

            // A new map per run, so timings and results never carry over from an earlier run.
            final StepMap steps = new StepMap();

            Deferred flow = new DeferredObject<StepMap, Object, Object>();
            // The first three stages run one after another because each DonePipe starts its step
            // only when the previous promise resolves; placementHierarchyStep must finish before
            // adSourceFlow, which reads its result.
            flow.promise().then(geoInfoFactory())
                    .then(adServingConfigFactory())
                    .then(placementHierarchyFactory())
                    .then(stepChainFactory())
                    .always(new AlwaysCallback<MultipleResults, OneReject>() {
                        @Override
                        public void onAlways(Promise.State state, MultipleResults succ, OneReject fail) {
                            // Cancels the repeating finish announcement now that the flow has
                            // really ended.
                            handler.removeCallbacks(timeoutRunnable);

                            Bundle dispatchParams = new Bundle();
                            // Listeners receive the event type as its ordinal under the "type"
                            // key, the same encoding the catch path and timeoutRunnable use.
                            dispatchParams.putInt("type", EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal());
                            context.getDispatcher().dispatch(dispatchParams);

                            if (SdkConfig.developBuild) {
                                // Index 0 of the combined results is the assets step's promise;
                                // since every step resolves with the shared map, its result is the
                                // whole StepMap.
                                Logger.debug("Update config result: \n%s", succ.get(0).getResult().toString());
                            }

                            // lastUpdateTime moves forward only when NetworkUtil2 accepts the
                            // value it is given; otherwise isUpdateDue keeps measuring from the
                            // earlier run.
                            if (NetworkUtil2.isValidNetworkType(context.getSessionCount())) {
                                lastUpdateTime = SystemClock.elapsedRealtime();
                            }

                            // Cleared before the forced-update check, because forceUpdate calls
                            // startUpdate, which would return at once while updating is still
                            // true.
                            synchronized (ConfigUpdater.this) {
                                updating = false;
                            }

                            if (flags.isForceUpdatePending())
                                forceUpdate();

                            if (context.getContext() instanceof Application) {
                                // Runs after every run that reaches this callback, but only when
                                // the context's getContext result is an Application instance.
                                BaseAdView.init((Application) context.getContext());
                            }
                        }
                    });
            // Posted before resolve, so the always-callback removes it even when every step
            // resolves synchronously on this thread.
            handler.postDelayed(timeoutRunnable, timeout);
            // Resolving with the new map starts the chain; the steps that have nothing to fetch
            // resolve at once, on this same thread.
            flow.resolve(steps);
        } catch (Throwable t) {
            // If building the chain throws, the run is abandoned: the updating flag is reset and
            // the finish event is still sent, so listeners do not wait for an event that would
            // never come.
            Logger.logException(t);
            synchronized (ConfigUpdater.this) {
                updating = false;
            }
            // Guarded because the exception may have come from a missing context or dispatcher.
            if (context != null && context.getDispatcher() != null) {
                Bundle dispatchParams = new Bundle();
                dispatchParams.putInt("type", EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal());
                context.getDispatcher().dispatch(dispatchParams);
            }
        }
    }

    /**
     * Reads the flag under the same lock that startUpdate and the always-callback use.
     */
    public synchronized boolean isUpdating() {
        return updating;
    }

    public boolean isUpdateDue() {
        boolean due = false;
        // Only checks the update flags once 60 000 ms have passed since lastUpdateTime; for
        // example, lastUpdateTime 100000 and now 150000 gives 50000, so it returns false without
        // calling needsUpdate.
        if (Math.abs(SystemClock.elapsedRealtime()- lastUpdateTime)>=60*1000) {
            due = needsUpdate();
        }

        return due;
    }

    /**
     * Reports true while a run is in progress or when any flag or ad-policy condition asks for
     * fresh data; if checking throws, the exception is logged and false is returned.
     */
    public boolean needsUpdate() {
        boolean update = false;
        try {
            synchronized (this) {
                if (updating) return true;
            }
            // The first condition that holds decides the result; the conditions are evaluated in
            // the order written.
            if (    flags.needsGeoInfoUpdate() ||
                    flags.needsAdServingConfigUpdate() ||
                    !flags.isAssetsReady() ||
                    flags.needsPlacementHierarchyUpdate() ||
                    (context.getAdPolicy().shouldRefresh()) ||
                    flags.needsTagSettingUpdate() ||
                    flags.needsAudienceUserTagUpdate() ||
                    (context.getAdPolicy().isAdListExpired()) ||
                    (!context.getAdPolicy().sessionReady))
                return true;
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return update;
    }

    /**
     * Marks geo info, serving config and placement hierarchy as stale and clears the policy's
     * profiles and sessions, so the next run fetches those three again.
     */
    public void forceUpdate() {
        flags.setGeoInfoUpdateNeeded(true);
        flags.setAdServingConfigUpdateNeeded(true);
        flags.setPlacementHierarchyUpdateNeeded(true);
        context.getAdPolicy().clearProfiles();
        context.getAdPolicy().clearSessions();
        // Cleared before startUpdate, so the always-callback of that run does not see a pending
        // request and start yet another forced update.
        flags.setForceUpdatePending(false);

        startUpdate();
    }

    /***************************************************************************
     *
     *  Private APIs
     *
     **************************************************************************/
    private DonePipe<StepMap, StepMap, Object, Object> geoInfoFactory() {
        // Each factory wraps its step in a DonePipe, so the step is started only when the
        // preceding promise resolves, and it receives the shared map from it.
        return new DonePipe<StepMap, StepMap, Object, Object>() {
            @Override
            public Promise<StepMap, Object, Object> pipeDone(StepMap steps) {
                return geoInfoStep(steps);
            }
        };
    }

    private DonePipe<StepMap, StepMap, Object, Object> adServingConfigFactory() {
        return new DonePipe<StepMap, StepMap, Object, Object>() {
            @Override
            public Promise<StepMap, Object, Object> pipeDone(StepMap steps) {
                return adServingConfigStep(steps);
            }
        };
    }

    private DonePipe<StepMap, StepMap, Object, Object> placementHierarchyFactory() {
        return new DonePipe<StepMap, StepMap, Object, Object>() {
            @Override
            public Promise<StepMap, Object, Object> pipeDone(StepMap steps) {
                return placementHierarchyStep(steps);
            }
        };
    }

    private DonePipe<StepMap, MultipleResults, OneReject, MasterProgress> stepChainFactory() {
        return new DonePipe<StepMap, MultipleResults, OneReject, MasterProgress>() {
            @Override
            public Promise<MultipleResults, OneReject, MasterProgress> pipeDone(StepMap steps) {
                // when waits for all four promises and yields their results in argument order;
                // because none of the steps rejects, it settles only once every branch has
                // resolved.
                return new DefaultDeferredManager()
                        .when(assetsStep(steps), adSourceFlow(steps), tagSettingStep(steps), audienceUserTagStep(steps))
                ;
            }
        };
    }

    /**
     * Fetches geographic info only when the flags ask for it, and resolves the returned promise in
     * every path: skipped, parsed, failed or thrown.
     */
    private Promise<StepMap, Object, Object> geoInfoStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        // topFlow is what callers chain on; the skip branches replace it with the return value of
        // resolve, while the HTTP branch returns flow and resolves it later from a callback.
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.GEO_INFO);

            if (!flags.needsGeoInfoUpdate()) {
                steps.setStepResult(Step.GEO_INFO, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                String url = GeoUrls.buildGeoUrl(context, flags);
                // With no URL to call, the geo info is set to an empty list and the step counts as
                // skipped rather than failed.
                if (url==null) {
                    flags.setGeoInfo(new ArrayList<String>());
                    steps.setStepResult(Step.GEO_INFO, ResultState.DOES_NOT_NEED_UPDATE);
                    topFlow = flow.resolve(steps);
                } else {
                    context.getSettings().get(url, null, new HttpClient.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // A response that parses to false counts as FAILED, the same as an
                                // HTTP error.
                                if (flags.parseGeoInfo(response)) {
                                    steps.setStepResult(Step.GEO_INFO, ResultState.SUCCESS);
                                } else {
                                    steps.setStepResult(Step.GEO_INFO, ResultState.FAILED);
                                }
                            } catch (Throwable t) {
                                steps.setStepResult(Step.GEO_INFO, ResultState.FAILED);
                                ErrorReporter.reportError(context.getDispatcher(), t);
                            } finally {
                                // Resolving in finally lets the chain continue even when parsing
                                // throws.
                                flow.resolve(steps);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            Logger.warn("Update geogrphic info failed: %d", statusCode);
                            steps.setStepResult(Step.GEO_INFO, ResultState.FAILED);
                            flow.resolve(steps);
                        }
                    });
                }
            }

        } catch (Throwable t) {
            // Covers exceptions thrown before the request is made, for example while building the
            // URL.
            Logger.logException(t);
            steps.setStepResult(Step.GEO_INFO, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Fetches the ad serving config when flagged and applies it to the ad policy; the stages after
     * it read the config this step stores.
     */
    private Promise<StepMap, Object, Object> adServingConfigStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.AD_SERVING_CONFIG);

            if (!flags.needsAdServingConfigUpdate()) {
                steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                // Builds the query from flags and device data, with the test flag written as 1 or
                // 0; for example, test mode gives test=1.
                String url = String.format("%s?crystalId=%s&av=%s&sv=%s&gid=%s&test=%s&ug=%s",
                        SdkConfig.adConfigBaseUrl,
                        flags.getCrystalId(), DeviceInfo3.getAppVersionCode(context.getContext()), String.valueOf(EnvironmentConfig.sdkVersionCode), String.valueOf(flags.getGroupId()), String.valueOf(flags.isTestMode()?1:0), flags.getUserGroup());

                context.getSettings().get(url, null, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (flags.parseAdServingConfig(response)) {
                                AdConfig2 config = flags.getAdConfig();

                                AdRepository policy = context.getAdPolicy();

                                // A newer remote assets version marks the local assets as not
                                // ready, which makes assetsStep in the parallel group download
                                // them again.
                                if (config.getAssetsVersion()>flags.getLocalAssetsVersion()) {
                                    flags.invalidateAssets();
                                }
                                // Passes the serving policy, the limits and the ad source URL to
                                // the repository before the step is marked SUCCESS.
                                policy.updateServingConfig(config.getServingPolicy(), config.getServingLimits(), config.getAdSourceUrl());

                                steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.SUCCESS);
                            } else {
                                steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.FAILED);
                            }
                        } catch (Throwable t) {
                            steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.FAILED);
                            ErrorReporter.reportError(context.getDispatcher(), t);
                        } finally {
                            flow.resolve(steps);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        Logger.warn("Update ad serving config failed : %d", statusCode);
                        steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.FAILED);
                        flow.resolve(steps);
                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.AD_SERVING_CONFIG, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Downloads and unpacks the assets archive only when a config exists, is enabled, has a
     * non-zero assets version and the local assets are not ready; each of the other cases resolves
     * at once as skipped.
     */
    private Promise<StepMap, Object, Object> assetsStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.ASSETS);

            if (flags.getAdConfig() == null) {
                steps.setStepResult(Step.ASSETS, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else if (!flags.getAdConfig().isEnabled()) {
                steps.setStepResult(Step.ASSETS, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else if (flags.getAdConfig().getAssetsVersion()==0) {
                steps.setStepResult(Step.ASSETS, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else if (flags.isAssetsReady()) {
                steps.setStepResult(Step.ASSETS, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                final long startTime = System.currentTimeMillis();
                final String url = flags.getAdConfig().getAssetsUrl();
                // Any leftover archive from an earlier download is deleted before the new download
                // starts.
                File file = new File(StorageManager.getInstance(context.getContext()).getStoragePath() + "_assets.zip");
                if (file.exists()) {
                    file.delete();
                }

                DownloadTask task = new DownloadTask();
                task.setType(DownloadManager.DownloadParams.DEFAULT);
                task.setUrl(url);
                // The task writes to the same path that was just cleared, and unzip later reads
                // from it.
                task.setFilePath(StorageManager.getInstance(context.getContext()).getStoragePath() + "_assets.zip");
                task.setCallback(new DownloadManager.DownloadCallback() {
                    @Override
                    public void onStart(DownloadTask task) {

                    }

                    @Override
                    public boolean onPrepare(DownloadTask task) {
                        return true;
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorCode, long jobId) {
                        // On a failed download the step resolves as FAILED and the listener then
                        // gets the download error code.
                        Logger.warn("Assets Download Faild %s (%d ms)", url, (System.currentTimeMillis() - startTime));
                        steps.setStepResult(Step.ASSETS, ResultState.FAILED);
                        flow.resolve(steps);
                        downloadListener.onAdTick(task, jobId, errorCode);
                    }

                    @Override
                    public void onComplete(DownloadTask task, long jobId) {
                        long assetsSize = 0;
                        // The archive is unpacked before the step is resolved, so dependents see
                        // the assets state already updated.
                        boolean unzipSuccess = unzip(task.getFilePath());
                        if (unzipSuccess) {
                            assetsSize = flags.getAdConfig().getAssetsVersion();
                            // Stores the assets version from the config with the state "Y", so a
                            // later isAssetsReady check can skip the download.
                            flags.setAssetsState("Y", assetsSize);

                            steps.setStepResult(Step.ASSETS, ResultState.SUCCESS);
                        } else {
                            Logger.warn("Assets unzip failed ... (%d ms)", (System.currentTimeMillis() - startTime));
                            steps.setStepResult(Step.ASSETS, ResultState.FAILED);
                        }
                        flow.resolve(steps);
                        // The listener is told after the step resolves, with -1 as the code
                        // whether or not the unzip succeeded.
                        downloadListener.onAdTick(task, jobId, -1);
                    }
                });
                // Queues the task through the context; the step resolves only when one of the
                // callbacks above fires.
                context.getConfig().enqueue(task);
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.ASSETS, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Fetches the placement hierarchy when flagged; its SUCCESS is what later sends adSourceFlow
     * to hotpatchStep.
     */
    private Promise<StepMap, Object, Object> placementHierarchyStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.PLACEMENT_HIERARCHY);

            if (!flags.needsPlacementHierarchyUpdate()) {
                steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                // The URL comes straight from the flags, with no null check of its own; a throw
                // here is caught below and marks the step FAILED.
                String url = flags.getPlacementHierarchyUrl();

                context.getSettings().get(url, null, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (flags.parsePlacementHierarchy(response)) {
                                steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.SUCCESS);
                            } else {
                                steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.FAILED);
                            }

                        } catch (Throwable t) {
                            steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.FAILED);
                            ErrorReporter.reportError(context.getDispatcher(), t);
                        } finally {
                            flow.resolve(steps);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        Logger.warn("Update placement hierarchy failed: %d", statusCode);
                        steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.FAILED);
                        flow.resolve(steps);
                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.PLACEMENT_HIERARCHY, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Fetches the ad source config only when the ad policy says a refresh is needed, and hands the
     * response to the policy.
     */
    private Promise<StepMap, Object, Object> adSourceConfigStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.AD_SOURCE_CONFIG);

            if (!context.getAdPolicy().shouldRefresh()) {
                steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                // Joins the ad source base URL, the crystal id and the source path with slashes,
                // for example base/abc/path.
                String url = String.format("%s/%s/%s", flags.getAdConfig().getAdSourceUrl(), flags.getCrystalId(), flags.getAdSourcePath());
                context.getSettings().get(url, null, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            try {
                                // A response without a providers value is logged in full for
                                // debugging; that inner try keeps the logging from affecting the
                                // step result.
                                String providers = response.optString("providers");
                                if (providers.isEmpty()) {
                                    Logger.debug(response.toString());
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // The step's result depends only on whether the policy accepts the new
                            // source.
                            if (context.getAdPolicy().updateSource(response)) {
                                steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.SUCCESS);
                            } else {
                                steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.FAILED);
                            }

                        } catch (Throwable t) {
                            steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.FAILED);
                            ErrorReporter.reportError(context.getDispatcher(), t);
                        } finally {
                            flow.resolve(steps);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        Logger.warn("Update ad source config failed : %d", statusCode);
                        steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.FAILED);
                        flow.resolve(steps);
                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }
    /**
     * Runs the ad source config step and then exactly one follow-up, hotpatch or prepare, and
     * resolves its own promise only when that follow-up resolves.
     */
    private Promise<StepMap, Object, Object> adSourceFlow(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            adSourceConfigStep(steps).then(new DoneCallback<StepMap>() {
                @Override
                public void onDone(StepMap result) {
                    // A hotpatch is chosen when the placement hierarchy succeeded in this run, or
                    // when the ad source config succeeded and the policy reports a changed source;
                    // for example, hierarchy DOES_NOT_NEED_UPDATE with source SUCCESS and
                    // unchanged chooses prepare.
                    boolean isSourceChanged = result.isStepSucceeded(Step.PLACEMENT_HIERARCHY) || (result.isStepSucceeded(Step.AD_SOURCE_CONFIG) && context.getAdPolicy().isSourceChanged());
                    if (isSourceChanged) {
                        hotpatchStep(result).then(new DoneCallback<StepMap>() {
                            @Override
                            public void onDone(StepMap result) {
                                flow.resolve(result);
                            }
                        });
                    } else {
                        prepareStep(result).then(new DoneCallback<StepMap>() {
                            @Override
                            public void onDone(StepMap result) {
                                flow.resolve(result);
                            }
                        });
                    }
                }
            });
        } catch (Throwable t) {
            // Only exceptions thrown while the chain is being set up land here; the step is
            // recorded as AD_SOURCE_CONFIG, even though it may have been a follow-up that threw.
            Logger.logException(t);

            steps.setStepResult(Step.AD_SOURCE_CONFIG, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Restarts the ad repository after its sources change, unless the config is missing or
     * disabled or the SDK is suspended.
     */
    private Promise<StepMap, Object, Object> hotpatchStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.HOTPATCH);

            if (flags.getAdConfig()==null || !flags.getAdConfig().isEnabled() || flags.isSuspended()) {
                steps.setStepResult(Step.HOTPATCH, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                // The step resolves only when the repository reports back; its boolean becomes
                // SUCCESS or FAILED.
                context.getAdPolicy().restart(new AdRepository.ReadyListener() {
                    @Override
                    public void onResult(boolean success) {
                        steps.setStepResult(Step.HOTPATCH, success ? ResultState.SUCCESS : ResultState.FAILED);
                        flow.resolve(steps);

                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.HOTPATCH, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Restarts the repository only when a fetch is pending, so an unchanged source leads to no
     * restart unless there is work waiting.
     */
    private Promise<StepMap, Object, Object> prepareStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.PREPARE);

            // The same three skip conditions as hotpatchStep.
            if (flags.getAdConfig()==null || !flags.getAdConfig().isEnabled() || flags.isSuspended()) {
                steps.setStepResult(Step.PREPARE, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else{
                if (!context.getAdPolicy().hasPendingFetch()) {
                    steps.setStepResult(Step.PREPARE, ResultState.DOES_NOT_NEED_UPDATE);
                    // Returns early with the resolved deferred; the outer topFlow is never
                    // reassigned on this path.
                    return flow.resolve(steps);
                }
                context.getAdPolicy().restart(new AdRepository.ReadyListener() {
                    @Override
                    public void onResult(boolean success) {
                        steps.setStepResult(Step.PREPARE, success ? ResultState.SUCCESS : ResultState.FAILED);
                        flow.resolve(steps);
                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.PREPARE, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Fetches tag settings when flagged, using a URL from the ad config; a missing config throws
     * here and is recorded as FAILED by the catch below.
     */
    private Promise<StepMap, Object, Object> tagSettingStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.TAG_SETTING);

            if (!flags.needsTagSettingUpdate()) {
                steps.setStepResult(Step.TAG_SETTING, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                String url = flags.getAdConfig().getTagSettingUrl();

                context.getSettings().get(url, null, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (flags.parseTagSetting(response)) {
                                steps.setStepResult(Step.TAG_SETTING, ResultState.SUCCESS);
                            } else {
                                steps.setStepResult(Step.TAG_SETTING, ResultState.FAILED);
                            }

                        } catch (Throwable t) {
                            steps.setStepResult(Step.TAG_SETTING, ResultState.FAILED);
                            ErrorReporter.reportError(context.getDispatcher(), t);
                        } finally {
                            flow.resolve(steps);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        Logger.warn("Update tag setting failed : %d", statusCode);
                        steps.setStepResult(Step.TAG_SETTING, ResultState.FAILED);
                        flow.resolve(steps);
                    }
                });
            }

        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.TAG_SETTING, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Posts the device identifiers to the audience tag URL and stores the tags that come back;
     * when there is no config or URL, it stores an empty tag list and counts the step as skipped.
     */
    private Promise<StepMap, Object, Object> audienceUserTagStep(final StepMap steps) {
        final DeferredObject<StepMap, Object, Object> flow = new DeferredObject<StepMap, Object, Object>();
        Promise<StepMap, Object, Object> topFlow = flow;

        try {
            steps.addStep(Step.AUDIENCE_USER_TAG);

            if (!flags.needsAudienceUserTagUpdate()) {
                steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.DOES_NOT_NEED_UPDATE);
                topFlow = flow.resolve(steps);
            } else {
                if (flags.getAdConfig() != null && !StringUtils2.isEmpty(flags.getAdConfig().getAudienceTagUrl())) {
                    JSONObject info = new JSONObject();

                    String googleAdId = flags.getAdvertisingId();
                    String idfaMd5 = flags.getAdvertisingIdMd5();
                    String idfaSha1 = flags.getAdvertisingIdSha1();
                    String androidIdMd5 = flags.getAndroidIdMd5();
                    // Each advertising and Android id that is null is sent as an empty string, so
                    // every key is always present in the request body.
                    info.put("device_id", flags.getDeviceId());
                    info.put("idfa", googleAdId==null ? "" : googleAdId);
                    info.put("idfa_md5", idfaMd5==null ? "" : idfaMd5);
                    info.put("idfa_sha1", idfaSha1==null ? "" : idfaSha1);
                    info.put("android_id_md5", androidIdMd5==null ? "" : androidIdMd5);

                    context.getSettings().post(flags.getAdConfig().getAudienceTagUrl(), info, new HttpClient.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                List<String> tags = new ArrayList<String>();

                                // A null response or a missing tags array leaves the list empty;
                                // entries that are not strings are logged and skipped, and empty
                                // strings are dropped, so ["a", "", "b"] becomes ["a", "b"].
                                if (response!=null) {
                                    JSONArray responseTags = response.optJSONArray("tags");
                                    if (responseTags!=null) {
                                        for (int i = 0; i<responseTags.length(); i++) {
                                            try {
                                                String tag = responseTags.getString(i);
                                                if (tag.length()>0) {
                                                    tags.add(tag);
                                                }
                                            } catch (JSONException e) {
                                                Logger.logException(e);
                                            }
                                        }
                                    }
                                }

                                // The step's result is whatever the flags report after storing the
                                // list, even when that list is empty.
                                if (flags.setAudienceUserTags(tags)) {
                                    steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.SUCCESS);
                                } else {
                                    steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.FAILED);
                                }

                            } catch (Throwable t) {
                                steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.FAILED);
                                ErrorReporter.reportError(context.getDispatcher(), t);
                            } finally {
                                flow.resolve(steps);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            Logger.warn("Update audience user tag failed : %d", statusCode);
                            steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.FAILED);
                            flow.resolve(steps);
                        }
                    });
                } else {
                    // The empty list clears any tags from an earlier run, since there is no
                    // endpoint to refresh them from.
                    flags.setAudienceUserTags(new ArrayList<String>());
                    steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.DOES_NOT_NEED_UPDATE);
                    topFlow = flow.resolve(steps);
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
            steps.setStepResult(Step.AUDIENCE_USER_TAG, ResultState.FAILED);
            flow.resolve(steps);
        }

        return topFlow;
    }

    /**
     * Extracts every entry of the archive into the storage path and deletes the archive; it
     * returns true only when the whole loop and the delete finish without throwing.
     */
    private boolean unzip(String zipLocation){

        ZipInputStream zipInputStream = null;
        InputStream inputStream = null;
        boolean unzipSuccess = false;

        try {
            inputStream = new FileInputStream(zipLocation);
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                String filename = ze.getName();

                // Each entry name is appended directly to the storage path, so the names in the
                // archive decide where the files land.
                String storagePath = StorageManager.getInstance(context.getContext()).getStoragePath();
                File outFile = new File(storagePath + filename);
                // Rejects entries whose resolved path falls outside the storage folder, such as a
                // name starting with "../"; the throw abandons the rest of the extraction and
                // makes the method return false.
                if (!isInsideStorage(storagePath, outFile)) {
                    throw new IOException("Zip entry outside of storage folder: " + filename);
                }

                FileOutputStream fout = new FileOutputStream(outFile);

                // reading and writing
                while ((count = zipInputStream.read(buffer)) != -1)
                {
                    // Each chunk read is copied through baos and written immediately, then baos is
                    // reset, so memory use stays at one buffer of at most 1024 bytes.
                    baos.write(buffer, 0, count);

                    fout.write(baos.toByteArray());
                    baos.reset();
                }

                fout.close();
                zipInputStream.closeEntry();
            }

            // The streams are closed before the archive is deleted; the finally block closes them
            // again and ignores any error from that.
            zipInputStream.close();
            inputStream.close();

            File file = new File(zipLocation);
            if (file.exists()) {
                file.delete();
            }

            // Reached only when every entry was written, so a partly extracted archive still
            // returns false.
            unzipSuccess = true;

        } catch (Throwable t) {
            // Errors are reported through the dispatcher instead of being thrown, and the caller
            // records the step as FAILED.
            ErrorReporter.reportError(context.getDispatcher(), t);
        } finally {
            try {
                if (zipInputStream!=null) {
                    zipInputStream.close();
                }

                if (inputStream!=null) {
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }

        return unzipSuccess;
    }

    /**
     * Checks that the canonical form of target starts with the canonical storage folder followed
     * by a separator, which resolves ".." segments and symbolic links before comparing.
     */
    private boolean isInsideStorage(String storagePath, File target) throws IOException {
        // Appending "." and taking the parent gives the folder the path points into:
        // "/data/files/" gives "/data/files", and a prefix like "/data/files/pre" also gives
        // "/data/files".
        File base = new File(storagePath + ".").getParentFile();
        if (base == null) {
            // A path with no separator has no parent, so the current working directory, which is
            // what an empty File resolves to, is used as the base.
            base = new File("");
        }
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/files2" from matching the base
        // "/data/files".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /***************************************************************************
     *
     *  Data Members
     *
     **************************************************************************/
    // Re-announces the finished update every 30 seconds until the update flow completes
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle dispatchParams = new Bundle();
            dispatchParams.putInt("type", EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal());
            context.getDispatcher().dispatch(dispatchParams);

            // Keeps firing at this fixed interval until the always-callback removes it.
            handler.postDelayed(timeoutRunnable, 30000);
        }
    };
}
