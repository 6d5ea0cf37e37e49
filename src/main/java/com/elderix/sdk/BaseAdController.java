/*
 * Loads one ad for a placement, turns load results into AdError values, and reports request and
 * playback tracking events through the SDK core. loadAd resets the per-request state, records
 * device, campaign and ad-break values, and tears down any previous ad view. If the core is
 * initialized it loads at once; otherwise timeoutChecker polls every 100 ms at most until the core
 * is ready or the timeout runs out. performLoad requests synchronously on the UI thread when the
 * timeout is zero, and through a PreloadListener otherwise. Subclasses finish the flow through
 * loadView, notifyAdLoaded and notifyError, and must assign handler before calling loadAd.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.config.adbreak.AdBreakInfo;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.layout.AdPreloader;
import com.elderix.sdk.listener.PreloadListener;
import com.elderix.sdk.listener.Task2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.playback.AdRequestManager;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.playback.TriggerThrottle.TriggerRequest;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseAdController {

    /**
     * With a null context only placementId is stored, so sdkCore and adBreakManager stay null and
     * a later loadAd fails with code 110. When autoEnable is true, ad breaks are switched on in
     * the preloader right away.
     */
    public BaseAdController(Context context, String placementId, boolean autoEnable) {
        this.placementId = placementId;
        if (context != null) {
            this.context = context;
            this.adBreakManager = new AdPreloader(this.context, SdkConfig.developBuild);
            if (autoEnable) {
                this.adBreakManager.enableAdBreak();
            }
            this.sdkCore = I2WApi.getInstance(this.context);
        }
    }

    /**
     * Builds a local file path by joining the storage root directory and the cover asset's file
     * name. Returns null when there is no ad or no cover asset. The cast expects the COVER slot to
     * hold an ImageAsset.
     */
    public String getCoverUrl(Context context) {
        String coverUrl = null;
        if (this.ad != null) {
            Asset cover = this.ad.getAsset(AssetSlot.COVER);
            if (cover != null) {
                String fileName = ((ImageAsset) cover).getFileName();
                coverUrl = StorageManager.getInstance(context).getRootDir() + fileName;
            }
        }
        return coverUrl;
    }

    // Helper methods
    public static AdError buildError(String placementId, int errorCode, boolean testMode) {
        // Maps an AdError code to a message that names the placement, with a "Test " prefix in
        // test mode. For example, buildError("p", 108, true) gives code 108 with "Request Test
        // AD(p), SDK hibernate".
        if (placementId == null) {
            placementId = "null";
        }
        String testStr = testMode ? "Test " : "";
        String errorMsg = "";
        switch (errorCode) {
            case 100: {
                errorMsg = String.format("Request %sAD(%s), Network Error", testStr, placementId);
            } break;
            case 101: {
                errorMsg = String.format("Request %sAD(%s), Server Error", testStr, placementId);
            } break;
            case 102: {
                errorMsg = String.format("Request %sAD(%s), Internal Error", testStr, placementId);
            } break;
            case 104: {
                errorMsg = String.format("Request %sAD(%s), SDK Init Not Ready Error", testStr, placementId);
            } break;
            case 108: {
                errorMsg = String.format("Request %sAD(%s), SDK hibernate", testStr, placementId);
            } break;
            case 109: {
                errorMsg = String.format("Request %sAD(%s), storage space not enough", testStr, placementId);
            } break;
            case 110: {
                errorMsg = String.format("Request %sAD(%s), context is null", testStr, placementId);
            } break;
            case 112: {
                errorMsg = String.format("Request %sAD(%s), APP canceled this request", testStr, placementId);
            } break;
            case 111: {
                errorMsg = String.format("Request %sAD(%s), AD render error", testStr, placementId);
            } break;
            case 107: {
                errorMsg = String.format("Request %sAD(%s), Ad Not Serving Error", testStr, placementId);
            } break;
            default: {
                // Any code not listed above, including 103, 105 and 106, comes back as 103 No
                // Fill, so callers only ever receive a code from this table.
                errorCode = 103;
                errorMsg = String.format("Request %sAD(%s), No Fill Error", testStr, placementId);
            } break;
        }
        return new AdError(errorCode, errorMsg);
    }

    /**
     * Translates the result codes of the request path into AdError codes and puts the duration
     * into the message. Examples are stat.state on the synchronous path, where duration is 0, and
     * the count passed to onCountChanged. For example, (p, 9, 3000, false) gives 105 with "Request
     * AD(p), timeout for 3000 milliseconds".
     */
    public static AdError buildErrorWithDuration(String placementId, int errorCode, long duration, boolean testMode) {
        if (placementId == null) {
            placementId = "null";
        }
        // Each branch overwrites this value, so 103 only survives through the default case.
        int adErrorCode = 103;
        String testStr = testMode ? "Test " : "";
        String errorMsg = "";
        switch (errorCode) {
            case 10: {
                adErrorCode = 100;
                errorMsg = String.format("Request %sAD(%s)(%d), Network Error", testStr, placementId, duration);
            } break;
            case 11: {
                adErrorCode = 107;
                errorMsg = String.format("Request %sAD(%s)(%d), Ad Not Serving Error", testStr, placementId, duration);
            } break;
            case 6: {
                adErrorCode = 106;
                errorMsg = String.format("Request %sAD(%s)(%d), invalid placement", testStr, placementId, duration);
            } break;
            case 8: {
                adErrorCode = 108;
                errorMsg = String.format("Request %sAD(%s)(%d), SDK hibernate", testStr, placementId, duration);
            } break;
            // Three different internal results, 12, 4 and 5, all end up as 104.
            case 12:
            case 4:
            case 5:
            {
                adErrorCode = 104;
                errorMsg = String.format("Request %sAD(%s)(%d), SDK Init Not Ready Error", testStr, placementId, duration);
            } break;
            case 13: {
                adErrorCode = 109;
                errorMsg = String.format("Request %sAD(%s)(%d), storage space not enough", testStr, placementId, duration);
            } break;
            case 7: {
                adErrorCode = 112;
                errorMsg = String.format("Request %sAD(%s)(%d), APP canceled this request", testStr, placementId, duration);
            } break;
            case 9: {
                adErrorCode = 105;
                errorMsg = String.format("Request %sAD(%s), timeout for %d milliseconds", testStr, placementId, duration);
            } break;
            case 15: {
                adErrorCode = 102;
                errorMsg = String.format("Request %sAD(%s)(%d), internal error", testStr, placementId, duration);
            } break;
            default: {
                adErrorCode = 103;
                errorMsg = String.format("Request %sAD(%s)(%d), No Fill Error", testStr, placementId, duration);
            } break;
        }
        return new AdError(adErrorCode, errorMsg);
    }

    // Abstract methods
    protected abstract void notifyError(AdError error);
    /**
     * Called only after loadView returns true. On the asynchronous path it runs inside a
     * handler-posted runnable.
     */
    protected abstract void notifyAdLoaded();
    /**
     * When this returns null, checkLoadable stops the request with event 14 and calls no error
     * callback, because there is no listener to reach.
     */
    protected abstract Object getAdListener();
    /**
     * A false result leads to event 15 and error 102. A thrown exception on the asynchronous path
     * is logged and swallowed, so no callback is made at all.
     */
    protected abstract boolean loadView();

    // General methods

    protected void loadAd(final long loadTimeoutMillis, final boolean report, long expiry) {
        // A negative timeout is treated as 0, which selects the synchronous UI-thread load. With
        // report set to true, cacheExpiry is taken from the core's current time and an app request
        // is reported; otherwise the caller's expiry is used. requestCounter only feeds toString.
        requestFinished = false;
        requestCounter++;
        // sdkCore is null when the constructor received a null context. destroy clears context but
        // keeps sdkCore, so a destroyed controller gets past this check and is rejected in
        // checkLoadable instead.
        if (sdkCore == null) {
            requestFinished = true;
            if (context == null) {
                Logger.verbose(logTag, this + "context is null");
                notifyError(new AdError(110, "context is null"));
            } else {
                Logger.verbose(logTag, this + "internal error");
                notifyError(new AdError(102, "internal error"));
            }
            return;
        }

        // Drops a timeoutChecker still pending from an earlier call so two pollers never run at
        // once. This line needs handler to be set.
        this.handler.removeCallbacks(timeoutChecker);

        requestStartTime = SystemClock.elapsedRealtime();
        this.timeoutMillis = loadTimeoutMillis < 0 ? 0 : loadTimeoutMillis;
        // These values go into every reportEvent call for this request.
        requestKey = sdkCore.getDeviceUuid();
        sessionTag = sdkCore.getUserId();
        placementIndex = sdkCore.getCampaignCount(placementId);
        cacheExpiry = report ? sdkCore.getCurrentTime() : expiry;
        adSource = adBreakManager != null ? adBreakManager.getAdCount() : 1;
        // The index is read before the old view is destroyed, so a subclass can attachView the new
        // view at the same position. indexOfView also records parentView.
        adViewIndex = indexOfView(adView);

        if (adView != null) {
            adView.hideIfShown();
            adView.destroy();
            adView = null;
            // Clearing firedEvents makes every event type count as a first firing again for the
            // new ad.
            firedEvents.clear();
        }
        // When there is no preloader or no ad break, all three ad-break fields are set to -1.
        CEAdBreak adBreak = adBreakManager != null ? adBreakManager.getAdBreak() : null;
        breakType = adBreak != null ? adBreak.getType() : -1;
        breakValue = adBreak != null ? adBreak.getValue() : -1;
        cuePointType = adBreak != null && adBreak.getCuePoint() != null ? adBreak.getCuePoint().getType() : -1;
        Logger.verbose(logTag, this + "loadAd timeout: %s", String.valueOf(loadTimeoutMillis));
        if (this.sdkCore.isInitialized()) {
            reportLoad(report);
            if (checkLoadable()) performLoad();

        } else {
            // The load report waits in the core's task queue until the core runs queued tasks.
            this.sdkCore.enqueueTask(new Task2() {
                @Override
                public void execute() {
                    reportLoad(report);
                }
            });
            if (this.timeoutMillis != 0) {
                // Polls in steps of at most 100 ms. With a 250 ms timeout, checks run at about
                // 100, 200 and 250 ms, and the last one fails with 104 if the core is still not
                // ready. A 40 ms timeout gives a single check at 40 ms.
                this.handler.postDelayed(this.timeoutChecker, this.timeoutMillis < 100 ? this.timeoutMillis : 100);
                Logger.verbose(logTag, this + "loadAd delay: %s", String.valueOf(this.timeoutMillis < 100 ? this.timeoutMillis : 100));
            } else {
                // A zero timeout cannot wait for initialization, so the request fails at once with
                // 104 and queued event 16.
                this.requestFinished = true;
                this.sdkCore.enqueueTask(new Task2() {
                    @Override
                    public void execute() {
                        reportEvent(16, requestStartTime, placementIndex, sessionTag);
                    }
                });
                notifyError(buildError(placementId, 104, testMode));
            }
        }
    }

    /**
     * Checks run in this order: hibernation (108), no listener (event 14, silent), destroyed
     * (event 7, error 112), guard time (event 3, error 103). Every rejecting branch sets
     * requestFinished, so destroy will not cancel anything afterwards.
     */
    private boolean checkLoadable() {

        if (this.sdkCore.isDisabled()) {
            requestFinished = true;
            Logger.verbose(logTag, this + "SDK hibernate");
            notifyError(buildError(placementId, 108, testMode));
            return false;
        } else if(getAdListener() == null) {
            requestFinished = true;
            reportEvent(14, requestStartTime, placementIndex, sessionTag);
            return false;
        }

        else if (destroyed) {
            requestFinished = true;
            Logger.verbose(logTag, this + "App destroyed");
            reportEvent(7, requestStartTime, placementIndex, sessionTag);
            notifyError(buildError(placementId, 112, testMode));
            return false;
        } else if (this.sdkCore.isFrequencyAllowed(placementId) == true) {
            requestFinished = true;
            Logger.verbose(logTag, this + "Request in guard time");
            reportEvent(3, requestStartTime, placementIndex, sessionTag);
            notifyError(buildError(placementId, 103, testMode));
            return false;
        }
        return true;
    }

    private void performLoad() {
        // loadAd has just reset requestFinished, so on an asynchronous load this cancels whatever
        // request the previous cacheKey still holds in the ad loader.
        if (cacheKey != null && this.timeoutMillis > 0 && requestFinished == false) {
            releaseCache(cacheKey);
        }

        // For example, prefix "p", placement "123" and adType 1 give "p_123_1". The same key is
        // used later to cancel the request.
        cacheKey = keyPrefix + "_" + placementId + "_" + adType;

        if (this.timeoutMillis == 0) {
            // The synchronous request and loadView touch views directly, so off the main thread
            // the request fails with 110 and event 17.
            if (ViewUtils2.isMainThread() == false) {
                notifyError(new AdError(110, "Error: loadAd(0) MUST be called on the UI thread"));
                Logger.verbose(logTag, "Error: loadAd(0) MUST be called on the UI thread");
                reportEvent(17, requestStartTime, placementIndex, sessionTag);
                return;
            }

            // When request returns null, stat.state carries the failure result. It is both
            // reported as the event code and mapped through buildErrorWithDuration with duration
            // 0.
            AdRequestManager.ServeState stat = new AdRequestManager.ServeState();
            this.ad = adBreakManager.request(cacheKey, adType, stat, requestInfo);
            requestFinished = true;
            if (this.ad != null) {
                if (loadView()) {
                    Logger.verbose(logTag, this + "loadAd on ready");
                    reportEvent(1, requestStartTime, placementIndex, sessionTag);
                    notifyAdLoaded();
                } else {
                    Logger.verbose(logTag, this + "loadView fail");
                    reportEvent(15, requestStartTime, placementIndex, sessionTag);
                    notifyError(buildError(placementId, 102, testMode));
                }
            } else {
                Logger.verbose(logTag, this + "loadAd on failed , result: %d", stat.state);
                reportEvent(stat.state, requestStartTime, placementIndex, sessionTag);
                notifyError(buildErrorWithDuration(placementId, stat.state, 0, testMode));
            }
        } else {
            // The listener may fire on another thread. Both callbacks set requestFinished first
            // and then post their UI work and callbacks to handler.
            adBreakManager.requestWithListener(cacheKey, timeoutMillis, adType, new PreloadListener(){
                @Override
                public void onAdChanged(Ad2 ad) {
                    Logger.verbose(logTag, BaseAdController.this + "loadAd on ready");
                    BaseAdController.this.requestFinished = true;
                    // If destroy ran while the request was waiting, the delivered ad is dropped
                    // and the request fails with event 7 and code 102.
                    if(BaseAdController.this.destroyed) {
                        Logger.verbose(logTag, BaseAdController.this + " ad was be destoryed");
                        BaseAdController.this.ad = null;
                        reportEvent(7, requestStartTime, placementIndex, sessionTag);
                        notifyError(buildError(placementId, 102, testMode));
                        return;
                    }
                    BaseAdController.this.ad = ad;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadView()) {
                                    reportEvent(1, requestStartTime, placementIndex, sessionTag);
                                    notifyAdLoaded();
                                } else {
                                    Logger.verbose(logTag, BaseAdController.this + " load View failed");
                                    reportEvent(15, requestStartTime, placementIndex, sessionTag);
                                    notifyError(buildError(placementId, 102, testMode));
                                }
                            } catch(Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }

                @Override
                public void onCountChanged(final int count) {
                    BaseAdController.this.requestFinished = true;
                    reportEvent(count, requestStartTime, placementIndex, sessionTag);
                    Logger.verbose(logTag, BaseAdController.this + "loadAd on failed , result: %d", count);
                    BaseAdController.this.ad = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    notifyError(buildErrorWithDuration(placementId, count, timeoutMillis, testMode));
                                } catch(Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }, requestInfo);
        }
    }

    /**
     * Sends cacheExpiry and the ad-break JSON only when report is true. loadAd calls this either
     * directly or from a queued task.
     */
    private void reportLoad(boolean report) {
        if(report) {sdkCore.reportAppRequest(cacheExpiry, placementId, getAdBreakInfo(), -1, 1);}
    }

    /**
     * Runs only once. A pending asynchronous request is cancelled, the preloader is destroyed and
     * context is cleared. Because destroyed is now true, later loads fail in checkLoadable with
     * 112.
     */
    public void destroy() {
        Logger.verbose(logTag, this + " call destroy");
        if (destroyed == false) {
            if (this.timeoutMillis > 0 && requestFinished == false){
                releaseCache(cacheKey);
            }
            if (adBreakManager != null) {
                adBreakManager.destroy();
            }
            this.context = null;
            destroyed = true;
        }
    }

    /**
     * A null key is ignored. This happens when no request has been made since construction.
     */
    private void releaseCache(String cacheKey) {
        if(cacheKey != null){
            sdkCore.getAdLoader().cancelRequest(this.placementId, cacheKey);
        }
    }

    /**
     * Builds the state prefix that starts most log lines. It calls isImpressionAllowed, which can
     * query sdkCore when an ad is loaded.
     */
    @Override
    public String toString() {
        StringBuilder prefix = new StringBuilder("");
        prefix.append("pid[").append(processId).append("]");
        prefix.append("").append(Thread.currentThread().getId()).append("]");
        prefix.append("Key[").append(keyPrefix).append("]");
        prefix.append("").append(getAdLength()).append("]");
        prefix.append("").append(isImpressionAllowed()).append("]");
        prefix.append("").append(requestKey).append("]");
        prefix.append("").append(requestFinished).append("]");
        prefix.append("").append(destroyed).append("]");
        prefix.append("").append(requestCounter).append("]");
        prefix.append("").append(placementId).append("]");
        prefix.append("").append(testMode).append("]");
        prefix.append("").append(context == null).append("]");
        prefix.append("").append(suspended).append("]");
        prefix.append("=> ");
        return prefix.toString();
    }

    /**
     * Returns true only when an ad is loaded, tracking is enabled, and the core allows showing
     * this ad id on this placement.
     */
    public boolean isImpressionAllowed() {
        return this.ad != null && this.trackingEnabled == true ? this.sdkCore.canShowCampaign(placementId, String.valueOf(this.ad.getId())) : false;
    }

    public String getAdId() {
        return this.ad == null ? null : String.valueOf(this.ad.getId());
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public String getRequestKey() {
        return this.requestKey;
    }

    public int getAdType() {
        return this.adType;
    }

    public long getCacheExpiry() {
        return this.cacheExpiry;
    }

    public int getAdSource() {
        return this.adSource;
    }

    public int getBreakType() {
        return this.breakType;
    }

    public long getBreakValue() {
        return this.breakValue;
    }

    /**
     * Reads the view's first-frame time, which setPlaybackPosition writes. Returns -1 when there
     * is no view.
     */
    public long getViewDuration() {
        return this.adView != null ? this.adView.getFirstFrameTime() : -1;
    }

    public void setPlaybackPosition(long playbackPosition) {
        if (this.adView != null) {
            this.adView.setFirstFrameTime(playbackPosition);
        }
    }

    public int getCuePointType() {
        return this.cuePointType;
    }

    /**
     * Reads and writes the view's elapsed time. Returns -1 when there is no view.
     */
    public long getPlayedDuration() {
        return this.adView != null ? this.adView.getElapsedTime() : -1;
    }

    public void setPlayedDuration(long duration){
        if(this.adView != null){
            this.adView.setElapsedTime(duration);
        }
    }


    /**
     * Returns 0 when there is no ad or when destroy has cleared the context.
     */
    public long getTotalFileSize() {
        long fileSize = 0;
        if (this.ad == null) {
            Logger.verbose("", "getTotalFileSize data is null");
        } else if (this.context == null) {
            Logger.verbose("", "getTotalFileSize context is null");
        } else {
            fileSize = this.ad.getFileSize(this.context);
        }
        return fileSize;
    }

    /**
     * Uses the renderer's inline flag when the ad has a renderer adapter; otherwise the ad counts
     * as interactive only if its format is video.
     */
    public boolean isInteractive() {
        boolean ret = false;
        if (this.ad != null) {
            CustomEventAdapter adapter = this.ad.getRenderer();
            if (adapter != null) {
                ret = adapter.isRenderInline();
            } else {
                ret = AdFormat.isVideo(this.ad.getFormat());
            }
        }
        return ret;
    }

    public int getAdLength() {
        return this.ad != null ? this.ad.getLength() : 0;
    }

    /**
     * The click URL is the label of the ad's CLICK trigger response under an empty key. Returns
     * null when there is none.
     */
    public String getClickUrl() {
        String clickUrl = null;
        if (this.ad != null) {
            TriggerResponse action = this.ad.getTriggerResponse("", EventType.CLICK);
            if (action != null) {
                clickUrl = action.getLabel();
            }
        }
        return clickUrl;
    }

    /**
     * An empty hook that subclasses may override.
     */
    protected void onPrepared() {

    }

    /**
     * An empty hook that subclasses may override.
     */
    protected void onReleased() {

    }

    /**
     * Returns true when no preloader exists.
     */
    public boolean isAdBreakEnabled() {
        return this.adBreakManager != null ? this.adBreakManager.isReady() : true;
    }

    /**
     * Sends the field placementId as the placement. The placementid parameter, which callers fill
     * with placementIndex, travels beside it. Does nothing without sdkCore.
     */
    protected void reportEvent(int res, long start, int placementid, String sessionId) {
        if (sdkCore != null) {
            sdkCore.reportAdRequest(requestKey, placementId, adType, res, start, placementid, sessionId, cacheExpiry, adSource, breakType, breakValue);
        }
    }

    // Tracking methods
    private boolean trackEvent(EventType eventType) {
        // This chain sends the event under the "*" action key with no sequence and no label.
        return trackEventAt(eventType, this.adType);
    }

    private boolean trackEventAt(EventType eventType, int adType) {
        return trackEventFor("*", eventType, adType);
    }

    private boolean trackEventFor(String actionKey, EventType eventType, int adType) {
        return dispatchTrackingEvent(actionKey, eventType, adType, null, null);
    }

    /**
     * The first firing of an event type since the last loadAd is blocking and always enabled. A
     * repeat is enabled only if the ad defines tracking for that type. For example, the first
     * START returns true; a second START on an ad with no START tracking returns false. this.ad
     * must be set. View metrics default to -1 when there is no view.
     */
    private boolean dispatchTrackingEvent(String actionKey, EventType eventType, int adType, List<String> sequence, String label) {
        boolean isBlocking = !firedEvents.contains(eventType);
        if (isBlocking) {
            firedEvents.add(eventType);
        }
        TriggerRequest request = new TriggerRequest();
        request.campaign = this.ad;
        request.priority = this.adType;
        request.key = placementId;
        request.actionKey = actionKey;
        request.campaignId = requestKey;
        request.isBlocking = isBlocking;
        request.enabled = isBlocking || this.ad.hasTrackingFor(eventType);
        request.trigger = eventType;
        request.excludedTags = sequence;
        // COMPLETE takes the view's custom height and every other event its custom width. limit
        // always uses the height.
        request.maxCount = this.adView != null ? (eventType == EventType.COMPLETE ? this.adView.getCustomHeight() : this.adView.getCustomWidth()) : -1;
        request.limit = this.adView != null ? this.adView.getCustomHeight() : -1;
        request.delayMillis = this.ad.getSequence();
        // Each payload is taken once, under a key made of the action key plus the event type, such
        // as "*" followed by the event's string form.
        request.payload = this.adView != null ? this.adView.pollPayload(actionKey + eventType) : null;
        request.label = label;
        request.expiresAt = this.cacheExpiry;
        request.multiplier = this.adView != null ? this.adView.getVolumeLevel() : -1;
        request.slot = this.adView != null ? this.adView.getStartPosition() : -1;
        request.timeoutMillis = this.adView != null ? this.adView.getLastViewTime() : -1;
        request.windowMillis = this.adView != null ? this.adView.getFirstFrameTime() : -1;
        request.rank = this.adView != null ? this.adView.getEndPosition() : -1;
        request.deadline = this.adView != null ? this.adView.getElapsedTime() : -1;
        this.sdkCore.logAdEvent(this.requestKey, request);
        return request.enabled;
    }

    protected boolean trackImpression(String requestId) {
        // The given id replaces requestKey, which becomes the campaignId and the log key for this
        // and all later events.
        this.requestKey = requestId;
        return trackEvent(EventType.IMPRESSION);
    }

    protected boolean trackViewableImpression(String requestId) {
        this.requestKey = requestId;
        return trackEvent(EventType.VIEWABLE_IMPRESSION);
    }

    protected boolean trackCustomEventImpression(String requestId) {
        this.requestKey = requestId;
        return trackEvent(EventType.CUSTOM_EVENT_IMPRESSION);
    }

    protected boolean trackClick(String requestId) {
        this.requestKey = requestId;
        // CLICK_TRACKING is sent before CLICK, and only the CLICK result is returned.
        trackEvent(EventType.CLICK_TRACKING);
        return trackEvent(EventType.CLICK);
    }

    protected boolean trackMute(String requestId) {
        this.requestKey = requestId;
        return trackEvent(EventType.MUTE);
    }

    protected boolean trackUnmute(String requestId) {
        this.requestKey = requestId;
        return trackEvent(EventType.UNMUTE);
    }

    protected boolean trackStart() {
        // Keeps the current requestKey, unlike the methods that take a requestId.
        return trackEvent(EventType.START);
    }

    protected boolean trackReplay(String requestId) {
        this.requestKey = requestId;
        return trackEvent(EventType.REPLAY);
    }

    protected boolean trackRewind() {
        return trackEvent(EventType.REWIND);
    }

    protected boolean trackFirstQuartile() {
        return trackEvent(EventType.FIRST_QUARTILE);
    }

    protected boolean trackMidpoint() {
        return trackEvent(EventType.MIDPOINT);
    }

    protected boolean trackThirdQuartile() {
        return trackEvent(EventType.THIRD_QUARTILE);
    }

    protected boolean trackComplete() {
        return trackEvent(EventType.COMPLETE);
    }

    protected boolean trackSkip() {
        return trackEvent(EventType.SKIP);
    }

    protected boolean trackProgress(List<String> sequence) {
        // The progress sequence is passed as excludedTags.
        return dispatchTrackingEvent("*", EventType.PROGRESS, this.adType, sequence, null);
    }

    protected boolean trackPause() {
        return trackEvent(EventType.PAUSE);
    }

    protected boolean trackResume() {
        return trackEvent(EventType.RESUME);
    }

    protected void trackViewAttached() {
        // The enabled result is discarded.
        trackEvent(EventType.VIEW_ATTACHED);
    }

    protected boolean trackAdError(String label) {
        // The error label is carried on the request.
        return dispatchTrackingEvent("*", EventType.AD_ERROR, this.adType, null, label);
    }

    protected boolean trackAdMarkerClick() {
        return trackEvent(EventType.AD_MARKER_CLICK);
    }

    protected void attachView(BaseAdView adView, int adViewIndex, ViewGroup parentView) {
        // Does nothing when there is no view, the index is negative, or there is no parent.
        // indexOfView returns -1 for a detached view, so such a view is never attached.
        if (adView != null && adViewIndex >= 0 && parentView != null) {
            View view = adView.getContentView();
            if (view != null) {
                parentView.addView(view, adViewIndex);
            }
        }
    }

    protected int indexOfView(BaseAdView adView) {
        if (adView != null) {
            // The content view must be a RelativeLayout for this cast to work. When the view has a
            // parent, it is also stored in parentView.
            RelativeLayout rootView = (RelativeLayout) adView.getContentView();
            if (rootView != null) {
                ViewGroup parentView = (ViewGroup) rootView.getParent();
                if (parentView != null) {
                    this.parentView = parentView;
                    return parentView.indexOfChild(rootView);
                }
            }
        }
        return -1;
    }

    protected String getAdBreakInfo() {
        // Returns the ad-break JSON only when a preloader and core exist and the preloader has a
        // break. Otherwise it returns "[]".
        AdBreakInfo adBreakInfo = this.adBreakManager != null && this.sdkCore != null && this.adBreakManager.hasAdBreak() ? this.sdkCore.getAdBreakInfo(placementId) : null;
        return adBreakInfo != null && adBreakInfo.getBreak() != null ? adBreakInfo.getBreak().toJson() : "[]";
    }

    /**
     * Returns the ad's raw extra data after logging it, or null when there is no ad.
     */
    public JSONObject getExtra() {
        JSONObject extraData = null;
        if (this.ad != null) {
            extraData = this.ad.getExtraData();
        }
        Logger.verbose("", "getExtra : " + (extraData != null ? extraData.toString() : "null"));
        return extraData;
    }

    // Members
    protected String logTag = "";
    /**
     * Cleared by destroy.
     */
    protected Context context = null;
    protected I2WApi sdkCore = null;
    /**
     * The current ad. It is null before a load, after a failed load, and after an ad arrives
     * post-destroy.
     */
    protected Ad2 ad = null;
    protected String placementId = null;
    protected String sessionId = null;
    /**
     * Set by performLoad and used to cancel an unfinished asynchronous request.
     */
    private String cacheKey = null;
    /**
     * Filled from the device UUID by loadAd and replaced by the ids passed to the track methods.
     */
    protected String requestKey = null;
    protected String appKey = null;
    protected int adType = 1;
    protected Rect visibleRect = new Rect();
    /**
     * Event types already fired for the current ad, as seen by dispatchTrackingEvent.
     */
    protected Set<EventType> firedEvents = new HashSet<EventType>();
    protected WeakReference<View> viewRef = null;
    protected String keyPrefix = "";
    protected BaseAdView adView = null;
    protected String sessionTag = null;
    protected int placementIndex = -1;
    protected int adViewIndex = -1;
    /**
     * Never assigned in this class, although loadAd and the asynchronous callbacks use it.
     */
    protected Handler handler = null;
    /**
     * A value of 0 selects the synchronous load path. It never goes below 0 after loadAd.
     */
    protected long timeoutMillis = 0;
    protected long requestStartTime = 0;
    /**
     * The core's current time when loadAd reports, otherwise the caller's expiry. It is sent with
     * every request and tracking report.
     */
    protected long cacheExpiry = -1;
    protected InternalRequestInfo requestInfo = null;
    protected AdPreloader adBreakManager = null;
    protected ViewGroup parentView = null;
    /**
     * False while a request is in flight. destroy and performLoad use it to decide whether to
     * cancel.
     */
    protected boolean requestFinished = false;
    protected boolean destroyed = false;
    protected boolean suspended = false;
    protected boolean testMode = false;
    protected boolean trackingEnabled = true;
    protected int requestCounter = 0;
    protected int processId = android.os.Process.myPid();
    /**
     * The preloader's ad count, or 1 when there is no preloader.
     */
    protected int adSource;
    protected int breakType;
    protected long breakValue;
    protected int cuePointType;
    // Thread

    protected Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            // Runs on handler. While the core is not initialized, it reposts itself for the
            // smaller of 100 ms and the remaining time, measured from requestStartTime. Once that
            // time is used up it fails with 104. When the core becomes ready, it runs
            // checkLoadable and performLoad. Exceptions are logged and end the polling.
            try {
                if (!sdkCore.isInitialized()) {
                    long elapseTime = SystemClock.elapsedRealtime() - requestStartTime;
                    if (elapseTime >= timeoutMillis) {
                        requestFinished = true;
                        Logger.verbose(logTag, BaseAdController.this + "loadAd timeout: %s", String.valueOf(timeoutMillis));
                            notifyError(buildError(placementId, 104, testMode));
                    } else {
                        long waitNext = timeoutMillis - elapseTime;
                        waitNext = 100 > waitNext ? waitNext : 100;
                        handler.postDelayed(timeoutChecker, waitNext);
                    }
                } else if (checkLoadable()) {
                    performLoad();
                }
            } catch(Exception exc) {
                Logger.logException(exc);
            }
        }
    };
}
