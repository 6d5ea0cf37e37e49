package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.DisplayAd;
import com.torrobex.sdk.log.SdkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * In-stream Ad Class.
 *
 */
public class InStreamAd implements ActivityStatusListener {

    /**
     * Advanced time for new ad preparing.
     */
    public static final int AD_PREPARE_ADVANCE_TIME = 30 * 1000;

    /**
     * Constant for current invalid time.
     */
    public static final int CE_AD_BREAK_REMAIN_TIME_INVALID = -1;
    /**
     * Constant for current invalid time.
     */
    public static final int CE_AD_REMAIN_TIME_INVALID = -1;
    /**
     * Constant for current invalid total ad num.
     */
    public static final int CE_TOTAL_AD_NUM_INVALID = -1;
    /**
     * Constant for current invalid current ad num.
     */
    public static final int CE_CURRENT_AD_NUM_INVALID = -1;

    private static final String TAG = "INSTREAM_AD";

    private Context context = null;
    private String slotId = null;
    private DisplayAd displayAd = null;
    private ViewGroup container = null;
    private Handler handler = null;
    private CEContentProgressProvider contentProgressProvider = null;
    private CEAdSize adSize = null;
    private InStreamAdListener listener = null;
    private View dismissView = null;
    private List<Long> cuePoints = null;
    private List<CEAdBreak> adBreaks = null;
    private boolean cuePointsLoaded = false;
    private boolean testMode = false;
    private boolean adPlaying = false;
    private boolean cuePointsRequested = false;
    private boolean adFailed = false;
    private boolean activityRegistered = false;
    private InStreamAd self = this;
    private AdBreakMgr adBreakMgr = null;
    private HashSet<Long> impressedCuePoints = null;
    private HashSet<View> friendlyViews = null;
    private Map<String, Object> extraParams = null;
    private TreeMap<Long,  CEAdBreak> cuePointMap = null;
    private long contentPosition = -1;
    private long contentDuration = -1;
    private long adRequestKey = -1;
    private RequestInfo requestInfo = null;

    /**
     * Holds the state of the single ad break in progress. reset returns every field to its invalid
     * value between breaks.
     */
    class AdBreakMgr {
        private CEAdBreak adBreak = null;

        private View view = null;

        private int currentAdNum = CE_CURRENT_AD_NUM_INVALID;
        private int totalAdNum = CE_TOTAL_AD_NUM_INVALID;
        private long cuePointTime = -1;
        private long adBreakRemainTime = CE_AD_BREAK_REMAIN_TIME_INVALID;
        private long adRemainTime = CE_AD_REMAIN_TIME_INVALID;
        private String campaignId = null;

        private boolean nonSkippableShown = false;
        private boolean started = false;

        CEAdBreak getAdBreak() {
            return adBreak;
        }

        void setAdBreak(CEAdBreak adBreak) {
            this.adBreak = adBreak;
        }

        long getCuePointTime() {
            return cuePointTime;
        }

        void setCuePointTime(long cuePointTime) {
            this.cuePointTime = cuePointTime;
        }

        int getCurrentAdNum() {
            return currentAdNum;
        }

        void setCurrentAdNum(int currentAdNum) {
            this.currentAdNum = currentAdNum;
        }

        int getTotalAdNum() {
            return totalAdNum;
        }

        void setTotalAdNum(int totalAdNum) {
            this.totalAdNum = totalAdNum;
        }

        long getAdBreakRemainTime() {
            return adBreakRemainTime;
        }

        void setAdBreakRemainTime(long adBreakRemainTime) {
            this.adBreakRemainTime = adBreakRemainTime;
        }

        long getAdRemainTime() {
            return adRemainTime;
        }

        void setAdRemainTime(long adRemainTime) {
            this.adRemainTime = adRemainTime;
        }

        String getCampaignId() {
            return campaignId;
        }

        void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        boolean isNonSkippableShown() {
            return nonSkippableShown;
        }

        void markNonSkippableShown() {
            this.nonSkippableShown = true;
        }

        boolean isStarted() {
            return this.started;
        }

        void markStarted() {
            this.started = true;
        }

        View getView() {
            return view;
        }

        void setView(View view) {
            this.view = view;
        }

        void reset() {
            adBreak = null;
            view = null;
            // cuePointTime goes back to -1, and no real cue point uses that value, so the next
            // sync sees it as differing and prepares a break.
            cuePointTime = CE_AD_REMAIN_TIME_INVALID;
            currentAdNum = CE_CURRENT_AD_NUM_INVALID;
            totalAdNum = CE_TOTAL_AD_NUM_INVALID;
            adBreakRemainTime = CE_AD_BREAK_REMAIN_TIME_INVALID;
            adRemainTime = CE_AD_REMAIN_TIME_INVALID;
            campaignId = null;
            nonSkippableShown = false;
            started = false;
        }
    }

    /**
     * Constructor for InStreamAd.
     * @param context Context
     * @param slotId Slot identify
     * @param params Extra parameters
     * @param container Container for displaying
     * @param requestInfo the information of the request
     */
    public InStreamAd(final Context context, final String slotId, final Map<String, Object> params,
                      final ViewGroup container, final RequestInfo requestInfo) {
        this.context = context;
        this.slotId = slotId;
        this.extraParams = params == null ? new HashMap<String, Object>() : params;
        this.container = container;
        this.handler = new Handler(context.getMainLooper());
        this.impressedCuePoints = new HashSet<>();
        this.adBreakMgr = new AdBreakMgr();
        this.cuePointMap = new TreeMap<>();
        this.testMode = I2WAPI.isTestMode(context);
        this.adRequestKey = I2WAPI.getRequestKey(context);
        this.friendlyViews = new HashSet<>();
        this.requestInfo = requestInfo;
    }


    /**
     * Constructor for InStreamAd.
     * @param context Context
     * @param slotId Slot identify
     * @param params Extra parameters
     * @param container Container for displaying
     */
    @Deprecated
    public InStreamAd(final Context context, final String slotId, final Map<String, Object> params,
                      final ViewGroup container) {
        this(context, slotId, params, container, null);
    }

    /**
     * Register the view for dismiss the ad before the ad track the skip event.
     * @param view the view for dismiss the ad
     */
    public void registerViewForDismiss(final View view) {
        SdkLogger.logVerbose(TAG, self + "registerViewForDismiss(" + view + ")");
        this.dismissView = view;
    }

    /**
     * Register friendly obstruction views.
     * @param views the views which overlay the ad
     */
    public void registerFriendlyObstruction(final List<View> views) {
        SdkLogger.logVerbose(TAG, self + "registerFriendlyObstruction(" + views + ")");
        if (views != null) {
            // Views already registered are removed from the caller's list in place. Only new views
            // are forwarded, and the list passed in is changed.
            views.removeAll(this.friendlyViews);
            if (views.size() > 0) {
                if (this.displayAd != null) {
                    this.displayAd.registerInteractionViews(new ArrayList<View>(views));
                }
                this.friendlyViews.addAll(views);
            }
        }
    }

    /**
     * Set the ad listener.
     * @param listener The listener callback
     */
    public void setAdListener(final InStreamAdListener listener) {
        SdkLogger.logVerbose(TAG, self + "setAdListener(" + listener + ")");
        this.listener = listener;
    }

    /**
     * Set the content progress provider which will provide the information of current position and
     * media length of the media which play in the video player.
     * @param contentProgressProvider the content progress provider
     */
    public void setContentProgressProvider(final CEContentProgressProvider contentProgressProvider) {
        SdkLogger.logVerbose(TAG,  self + "setContentProgressProvider(" + contentProgressProvider + ")");
        this.contentProgressProvider = contentProgressProvider;
    }

    /**
     * Set the size of the ad view.
     * @param size the size value
     */
    public void setAdSize(final CEAdSize size) {
        final StringBuilder builder = new StringBuilder();
        builder.append(self).append("setAdSize(");
        if (size != null) {
            builder.append("width: ")
                    .append(size.getWidth())
                    .append(", height: ")
                    .append(size.getHeight());
        } else {
            builder.append("null");
        }
        builder.append(")");

        SdkLogger.logVerbose(TAG, builder.toString());
        this.adSize = size;
        if (this.displayAd != null) {
            this.displayAd.resizeToAdSize(this.adSize);
        }
    }

    /**
     * Start ad while auto request mode is enabled.
     */
    public void startAutoRequestAd() {
        if (this.contentProgressProvider == null || this.container == null) {
            SdkLogger.logVerbose(TAG, self + "startAutoRequestAd() but content process provider is null or container is null");
            long duration = -1;
            if (this.contentProgressProvider != null) {
                duration = this.contentProgressProvider.getContentTotalDuration();
            }
            // The provider or the container is missing, report a parameter error through the callback.
            I2WAPI.reportInStreamStatus(this.context, this.slotId, duration, this.adRequestKey, 110);
            if (this.listener != null) {
                this.listener.onAdError(self, this.createAdError(this.slotId, 110, this.testMode));
            }
            return;
        }

        SdkLogger.logVerbose(TAG, self + "startAutoRequestAd()");
        this.cuePointsRequested = false;
        if (!this.activityRegistered) {
            this.activityRegistered = true;
            I2WAPI.registerActivityStatusListener(this.context, this);
        }

        // Removing pending callbacks first keeps a second start from running two poll loops at
        // once.
        this.handler.removeCallbacks(this.pollTask);
        this.pollContentProgress();
    }

    /**
     * Indicates the SDK that content has finished playing
     */
    public void contentComplete() {
        if (this.context == null) {
            SdkLogger.logVerbose(TAG, self + "contentComplete(), context is null");
            return;
        }

        SdkLogger.logVerbose(TAG, self + "contentComplete()");
        // Only a post-roll sitting exactly at the content duration is synced here. The end
        // position is passed as the content position, so that cue point is found and its break
        // prepared.
        if (this.cuePoints != null && this.cuePoints.size() > 0
                && this.contentDuration == this.cuePoints.get(this.cuePoints.size() - 1)) {
            this.syncAdBreak(this.contentDuration, this.cuePoints, this.impressedCuePoints,
                    this.adBreakMgr.getCuePointTime());
        }
    }

    /**
     * Play the ad which prepared by SDK.
     */
    public void play() {
        // play is one-shot per prepared break, and markStarted is called before anything else so a
        // re-entrant call returns early.
        if (this.adBreakMgr.isStarted()) {
            SdkLogger.logVerbose(TAG, self + "play(), ad played");
            return;
        }

        if (this.context == null) {
            SdkLogger.logVerbose(TAG, self + "play(), context is null");
            return;
        }

        SdkLogger.logVerbose(TAG, self + "play()");
        this.adBreakMgr.markStarted();
        this.handler.removeCallbacks(this.pollTask);
        if (this.adBreakMgr.getView() != null && this.container != null) {
            if (this.displayAd != null) {
                if (this.contentProgressProvider != null) {
                    this.contentPosition = this.contentProgressProvider.getContentCurrentPosition();
                    if (this.adBreakMgr.getAdBreak() != null) {
                        final CECuePoint cuePoint = this.adBreakMgr.getAdBreak().getCuePoint();
                        // A POSTROLL cue point is reported at the content duration, not
                        // at the player's current position.
                        if (cuePoint != null && cuePoint.getType() == CECuePoint.POSTROLL) {
                            this.contentPosition = this.contentDuration;
                        }
                    }

                    this.displayAd.setPlaybackPosition(this.contentPosition);
                }
                this.displayAd.performLoad();
            }
            this.adPlaying = true;
            this.container.addView(this.adBreakMgr.getView());
            // The dismiss view is added only for SINGLE_AD breaks, and releaseAd removes it under
            // the same condition. Both checks must stay in step.
            if (this.dismissView != null && this.adBreakMgr.getAdBreak() != null
                    && this.adBreakMgr.getAdBreak().getType() == CEAdBreak.SINGLE_AD) {
                this.container.addView(this.dismissView);
            }
        } else {
            if (this.listener != null) {
                this.listener.onAdError(self, this.createAdError(
                        this.slotId, 111, this.testMode));
                this.listener.onRequestContentResume(self, 0L);
            }
        }
    }

    /**
     * Stop playing the ad.
     */
    public synchronized void stop() {
        // stop before play does nothing. After a real stop, polling resumes from the next poll so
        // later cue points can still fire.
        if (!this.adBreakMgr.isStarted()) {
            SdkLogger.logVerbose(TAG, self + "stop(), ad does not play");
            return;
        }

        this.handler.removeCallbacks(this.pollTask);
        this.releaseAd();

        if (this.context == null) {
            SdkLogger.logVerbose(TAG, self + "stop(), context is null");
            return;
        }
        SdkLogger.logVerbose(TAG, self + "stop()");
        this.handler.post(this.pollTask);
    }

    /**
     * Destroy the resource which is hold by the class.
     */
    public void destroy() {
        SdkLogger.logVerbose(TAG, self + "destroy()");
        // context is cleared last, and pollContentProgress and onActivityResume both treat a null
        // context as destroyed.
        this.handler.removeCallbacks(this.pollTask);
        this.releaseAd();
        this.context = null;
        this.listener = null;
    }

    /**
     * Get the cue point list of the video which ads is playing.
     * @return the value of the cue point
     */
    public List<Long> getCuePoints() {
        SdkLogger.logVerbose(TAG, self + "getCuePoints(): "
                + ((this.cuePoints != null) ? this.cuePoints.toString() : "null"));
        // Throws if called before the cue points are built, because cuePoints is still null then.
        return new ArrayList<>(this.cuePoints);
    }

    /**
     * Get current ad number for supporting multi-ads.
     * @return current ad number.
     */
    public int getCurrentAdNum() {
        SdkLogger.logVerbose(TAG, self + "getCurrentAdNum(): " + this.adBreakMgr.getCurrentAdNum());
        return this.adBreakMgr.getCurrentAdNum();
    }

    /**
     * Get total number of ad for supporting multi-ads.
     * @return total ad number.
     */
    public int getTotalAdNum() {
        SdkLogger.logVerbose(TAG, self + "getTotalAdNum(): " + this.adBreakMgr.getTotalAdNum());
        return this.adBreakMgr.getTotalAdNum();
    }

    /**
     * Get ad break remain time for supporting multi-ads.
     * @return Remain time of ad break.
     */
    public long getAdBreakRemainTime() {
        SdkLogger.logVerbose(TAG, self + "getAdBreakRemainTime(): " + this.adBreakMgr.getAdBreakRemainTime());
        return this.adBreakMgr.getAdBreakRemainTime();
    }

    /**
     * Get ad remain time for supporting multi-ads.
     * @return Remain time of ad.
     */
    public long getAdRemainTime() {
        SdkLogger.logVerbose(TAG, self + "getAdRemainTime(): " + this.adBreakMgr.getAdRemainTime());
        return this.adBreakMgr.getAdRemainTime();
    }

    /**
     * Set the information of the request.
     * @param requestInfo the information of the request.
     */
    public void setRequestInfo(final RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    /**
     * Gets the information of the request.
     * @return the information of the request.
     */
    public RequestInfo getRequestInfo() {
        return this.requestInfo;
    }

    @Override
    public void onActivityResume() {
        SdkLogger.logVerbose(TAG, self + "Activity Resume, Ad Playing: " + this.adPlaying);
        this.handler.removeCallbacks(this.pollTask);
        // Polling restarts only while no ad is showing and no fatal error was seen. An ad that is
        // playing keeps its own lifecycle through pause and resume.
        if (!this.adPlaying && this.context != null && this.listener != null && !this.adFailed) {
            this.handler.post(this.pollTask);
        }
    }

    @Override
    public void onActivityPause() {
        SdkLogger.logVerbose(TAG, self + "Activity Pause, Ad Playing: " + this.adPlaying);
        this.handler.removeCallbacks(this.pollTask);
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("tid[")
                .append(Thread.currentThread().getId())
                .append("]Key[")
                .append(this.adRequestKey)
                .append("]CPPT[")
                .append(this.contentPosition)
                .append("]CTD[")
                .append(this.contentDuration)
                .append("]CCP[")
                .append(this.cuePointsLoaded)
                .append("]CTX[")
                .append(this.context != null ? this.context.hashCode() : "null")
                .append("]=> ")
                .toString();
    }

    /**
     * Dispatch ad break event.
     * @param contentPosition current content position
     * @param cuePoints Cue point list
     * @param impressedCuePoints Cue point impressed list
     * @param cpPlaying Cue point playing time
     */
    private void syncAdBreak(final long contentPosition, final List<Long> cuePoints,
                             final HashSet<Long> impressedCuePoints, final long cpPlaying) {
        // Only a ready config that says ads are not served is fatal. While the config is still
        // loading, polling goes on.
        if (I2WAPI.isConfigReady(this.context) && !I2WAPI.isAdServing(this.context)) {
            SdkLogger.logVerbose(TAG, self + "Ad not serving error");
            this.adFailed = true;
            if (this.listener != null) {
                this.listener.onAdError(self, this.createAdError(
                        this.slotId, 107, this.testMode));
            }

            return;
        }
        SdkLogger.logVerbose(TAG, "Content current position: " + contentPosition);
        if (contentPosition < 0) {
            return;
        }
        int cpIndex = this.findCuePointIndex(contentPosition, cuePoints);
        if (cpIndex < 0) {
            return;
        }
        // Get current cue point time
        final long playingCuePoint = cuePoints.get(cpIndex);

        // The content has not reached the found cue point yet. If the cue point before it was
        // never impressed, that earlier break is still owed and is prepared at once. Otherwise the
        // upcoming break is prepared once it is less than AD_PREPARE_ADVANCE_TIME away.
        if (contentPosition < playingCuePoint && playingCuePoint != 0) {
            if (cpIndex != 0
                    && !impressedCuePoints.contains(cuePoints.get(cpIndex - 1))) {
                // Comparing with the cue point already held by the manager stops every 500 ms poll
                // from rebuilding the same DisplayAd.
                if (cpPlaying != cuePoints.get(cpIndex - 1)) {
                    this.prepareAdBreak(cpIndex - 1, 0);
                }
                // Request the ad if none is loaded and one is ready
                if (this.adBreakMgr.getView() == null && I2WAPI.hasReadyAd(this.context, this.slotId)) {
                    this.displayAd.loadWithRequest(0, false, this.adRequestKey, this.requestInfo);
                }
            } else if (playingCuePoint > contentPosition) {
                // diff is passed as the trigger time, so a break prepared 12000 ms early is told
                // it starts in 12000 ms.
                long diff = playingCuePoint - contentPosition;
                if (diff < AD_PREPARE_ADVANCE_TIME
                        && cpPlaying != playingCuePoint && !impressedCuePoints.contains(playingCuePoint)) {
                    this.prepareAdBreak(cpIndex, diff);
                }
            }
        } else if (!impressedCuePoints.contains(playingCuePoint)) {
            if (cpPlaying != playingCuePoint) {
                this.prepareAdBreak(cpIndex, 0);
            }
            // Request the ad if none is loaded and one is ready
            if (this.adBreakMgr.getView() == null && I2WAPI.hasReadyAd(this.context, this.slotId)) {
                this.displayAd.loadWithRequest(0, false, this.adRequestKey, this.requestInfo);
            }
        }
    }

    private void prepareAdBreak(final int cpIndex, final long adbTriggerTime) {
        if (cpIndex >= 0 && this.cuePoints != null) {
            // Load ad break
            if (this.adBreaks == null) {
                this.adBreaks = I2WAPI.getAdBreaks(this.context, this.slotId);
            }

            final CEAdBreak adBreak = this.cuePointMap.get(this.cuePoints.get(cpIndex));
            this.adBreakMgr.reset();
            this.adBreakMgr.setAdBreak(adBreak);
            this.adBreakMgr.setCuePointTime(this.cuePoints.get(cpIndex));
            if (this.displayAd != null) {
                this.displayAd.destroy();
                this.displayAd = null;
            }

            // The caller's extra params are copied first so that the fixed in-stream flags below
            // override them. SILENT_START is the only one the caller may set.
            Map<String, Object> req = new HashMap<String, Object>();
            req.putAll(this.extraParams);
            if (!req.containsKey("SILENT_START")) {
                req.put("SILENT_START", false);
            }
            req.put("HIDE_WIFITAG", true);
            req.put("AUTO_PLAY", true);
            req.put("VIDEO_AUTO_REPEAT", false);
            req.put("HIDE_AD_SPONSOR_ICON", true);
            req.put("IN_STREAM_AD", true);
            // adBreak comes from cuePointMap and could be null if the cue point list and the map
            // disagree. Here it is dereferenced without a check.
            if (this.dismissView != null
                    && adBreak.getType() == CEAdBreak.SINGLE_AD) {
                req.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
            }

            // Each cue point gets a fresh DisplayAd, and the previous one is destroyed above, so
            // its listener can no longer fire into the new break state.
            this.displayAd = new DisplayAd(this.context, this.slotId, req, adBreak, adbTriggerTime, true);
            this.displayAd.setInStreamListener(this.displayListener);
            this.displayAd.setAdSize(this.adSize);
            this.displayAd.reportLoad(false);
            this.displayAd.enableFullscreen();
            this.displayAd.registerViewForDismiss(this.dismissView);
            if (this.friendlyViews != null && this.friendlyViews.size() > 0) {
                this.displayAd.registerInteractionViews(new ArrayList<View>(this.friendlyViews));
            }
        }
    }

    private Runnable pollTask = new Runnable() {
        public void run() {
            InStreamAd.this.pollContentProgress();
        }
    };

    private void pollContentProgress() {
        try {
            // The manager stays started from play until stop or release resets it, so polling
            // pauses for the whole ad break.
            if (this.adPlaying || this.context == null
                    || this.adBreakMgr.isStarted() || this.contentProgressProvider == null
                    || this.adFailed) {
                // If ad is playing, do nothing
                return;
            }

            // A single pre-roll break has only one chance to show, so polling stops after its
            // impression.
            if (this.adBreaks != null && this.adBreaks.size() == 1
                    && this.adBreaks.get(0).getCuePoint() != null
                    && this.adBreaks.get(0).getCuePoint().getType() == CECuePoint.PREROLL
                    && this.impressedCuePoints.size() == 1) {
                return;
            }
            // Cue points are loaded and all of them are impressed
            if (this.cuePointsLoaded && this.cuePoints.size() == this.impressedCuePoints.size()) {
                return;
            }
            // Get current position
            long cpiTime = 0;
            long cuePointTime = 0;
            if (this.contentProgressProvider.isContentPlayerReady()) {
                cpiTime = this.contentProgressProvider.getContentCurrentPosition();
            }
            // A cue point has been impressed and the content player is not ready
            if ((!this.impressedCuePoints.isEmpty()) &&
                    !this.contentProgressProvider.isContentPlayerReady()) {
                cuePointTime = -1;
            } else {
                cuePointTime = cpiTime;
            }

            // cuePointsRequested is cleared by startAutoRequestAd, so the status report is sent
            // again after each restart.
            if (this.cuePointsLoaded && !this.cuePointsRequested) {
                this.cuePointsRequested = true;
                // Report once that the cue points are loaded.
                I2WAPI.reportInStreamStatus(this.context, this.slotId,
                        this.contentProgressProvider.getContentTotalDuration(), this.adRequestKey,
                        1);
            }

            if (!this.cuePointsLoaded && I2WAPI.isConfigReady(this.context) && I2WAPI.isAdServing(this.context)) {
                // Without cue points while the ad is serving, the SDK loads the cue points.
                // Load ad break
                if (this.adBreaks == null) {
                    this.adBreaks = I2WAPI.getAdBreaks(this.context, this.slotId);
                }

                // Get the total duration.
                if (this.contentProgressProvider.isContentPlayerReady()) {
                    this.contentDuration = this.contentProgressProvider.getContentTotalDuration();
                } else {
                    this.contentDuration = 0;
                }
                // Prepare the cue point map and list.
                this.cuePointMap.putAll(this.buildCuePointMap(this.contentDuration, this.adBreaks));
                this.cuePoints = new ArrayList<Long>(Arrays.asList(
                        this.cuePointMap.keySet().toArray(new Long[this.cuePointMap.size()])));
                // Sanity, if duration is not ready, wait next poll
                if (this.contentDuration > 0) {
                    this.cuePointsLoaded = true;
                    if (this.cuePoints.size() <= 0)  {
                        SdkLogger.logVerbose(TAG, self + "Cue point config not ready");
                        if (this.listener != null) {
                            this.listener.onAdError(self, this.createAdError(
                                    this.slotId, 102, this.testMode));
                        }
                        return;
                    }
                    // Only the list is trimmed and cuePointMap keeps the removed time. With a list
                    // of 0, 59500, 60000, the 59500 entry is dropped because it is within 1000 ms
                    // of the end.
                    if (this.cuePoints.size() > 2) {
                        // If the second to last cue point is less than 1s before the last one, discard it.
                        if (this.cuePoints.get(this.cuePoints.size() - 1)
                                - this.cuePoints.get(this.cuePoints.size() - 2) < 1000) {
                            this.cuePoints.remove(this.cuePoints.size() - 2);
                        }
                    }
                    if (this.listener != null) {
                        this.listener.onCuePointsReady(self);
                    }
                }
            }

            // Sync ad break
            syncAdBreak(cuePointTime, this.cuePoints, this.impressedCuePoints, this.adBreakMgr.getCuePointTime());

            // Polling re-posts itself every 500 ms. It stops by the early returns above, or when
            // an exception is logged, because then no re-post happens.
            this.handler.postDelayed(this.pollTask, 500);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Find cue point index by content position.
     *
     * @param contentPosition Content position
     * @param cuePoints Cue point list
     * @return Cue point index
     */
    private int findCuePointIndex(final long contentPosition, final List<Long> cuePoints) {
        int pre = -1;
        if (cuePoints != null) {
            for (int idx = 0; idx < cuePoints.size(); idx++) {
                // Returns the first cue point at or after the position. If the position is past
                // every cue point, it returns the last index, and -1 only when the list is null or
                // empty. With cue points 0, 30000, 60000 and position 45000 it gives index 2.
                if (contentPosition <= cuePoints.get(idx)) {
                    return idx;
                }
                pre = idx;
            }
        }

        return pre;
    }

    /**
     * Build cue point map.
     *
     * @param contentDuration Content duration
     * @param adBreaks Ad break list
     * @return Cue point map
     */
    private TreeMap<Long, CEAdBreak> buildCuePointMap(final long contentDuration, final List<CEAdBreak> adBreaks) {
        TreeMap<Long, CEAdBreak> cuePointMap = new TreeMap<>();

        if (adBreaks != null) {
            for (final CEAdBreak adBreak : adBreaks) {
                final CECuePoint cuePoint = adBreak.getCuePoint();
                if (cuePoint != null) {
                    // Mid-roll types need a positive duration; with a zero duration (player not
                    // ready) only the PREROLL entry can be added.
                    switch (cuePoint.getType()) {
                        case CECuePoint.PREROLL:
                            // PREROLL always sits at time 0, and POSTROLL sits at the content
                            // duration, so POSTROLL is only placed once the duration is known to be
                            // positive.
                            cuePointMap.put((long) 0, adBreak);
                            break;
                        case CECuePoint.POSTROLL:
                            if (contentDuration > 0) {
                                cuePointMap.put(contentDuration, adBreak);
                            }
                            break;
                        case CECuePoint.MIDROLL_FIXEDTIME_SECONDS:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                for (Object time : cuePoint.getMidParams()) {
                                    final long m = (Long) time;
                                    // A time already claimed by an earlier ad break keeps that
                                    // break, so the order of the ad break list decides who wins at
                                    // a shared time. Times past the duration are dropped.
                                    if (!cuePointMap.containsKey(m) && m <= contentDuration) {
                                        cuePointMap.put(m, adBreak);
                                    }
                                }
                            }
                            break;
                        case CECuePoint.MIDROLL_FIXEDTIME_PERCENT:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                for (Object per : cuePoint.getMidParams()) {
                                    final long m = (long) (contentDuration * ((Long) per / 100.0));
                                    if (!cuePointMap.containsKey(m) && m <= contentDuration) {
                                        cuePointMap.put(m, adBreak);
                                    }
                                }
                            }
                            break;
                        case CECuePoint.MIDROLL_EVERYTIME_SECONDS:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                // It takes only the first mid param as the interval and places
                                // a cue point at every whole multiple of it up to the duration.
                                // With a 10000 ms interval over 35000 ms that gives 10000, 20000
                                // and 30000. A non-positive interval, or one longer than the
                                // content, adds nothing.
                                long interv = cuePoint.getMidParams().get(0);

                                if (interv <= 0 || interv > contentDuration) {
                                    break;
                                }

                                long count = contentDuration / interv;
                                for (int idx = 0; idx < count; idx++) {
                                    final long m = (idx * interv) + interv;
                                    if (!cuePointMap.containsKey(m) &&
                                            m <= contentDuration) {
                                        cuePointMap.put(m, adBreak);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return cuePointMap;
    }

    private void releaseAd() {
        this.adPlaying = false;
        if (this.container != null) {
            if (this.dismissView != null && this.adBreakMgr.getAdBreak() != null
                    && this.adBreakMgr.getAdBreak().getType() == CEAdBreak.SINGLE_AD) {
                this.container.removeView(this.dismissView);
            }
            if (this.adBreakMgr.getView() != null) {
                this.container.removeView(this.adBreakMgr.getView());
            }
        }

        if (this.displayAd != null) {
            this.displayAd.stop();
            this.displayAd.destroy();
            this.displayAd = null;
        }
        this.adBreakMgr.reset();
    }

    /**
     * Any code not listed maps to 103, "No Fill".
     */
    private AdError createAdError(final String slotId, final int errCode, final boolean testMode) {
        String sid = (slotId != null) ? slotId : "null";
        String timing = testMode ? "Test " : "";

        String message = null;
        int errorCode;
        switch (errCode) {
            case 102:
                message = String.format("Request %sAD(%s), Config not ready", timing, sid);
                errorCode = 102;
                break;
            case 107:
                message = String.format("Request %sAD(%s), Ad Not Serving Error", timing, sid);
                errorCode = 107;
                break;
            case 110:
                message = String.format("Request %sAD(%s), Parameter error", timing, sid);
                errorCode = 110;
                break;
            case 111:
                message = String.format("Request %sAD(%s), AD render error", timing, sid);
                errorCode = 111;
                break;
            default:
                message = String.format("Request %sAD(%s), No Fill Error", timing, sid);
                errorCode = 103;
                break;
        }

        return new AdError(errorCode, message);
    }

    private AdListener displayListener = new AdListener() {
        public void onError(final Ad ad, final AdError error) {
            try {
                SdkLogger.logVerbose(TAG, self + "onError: " + error.getErrorCode());
                // These codes mark the whole in-stream session as failed, which stops polling.
                // Other codes only abort the current break.
                switch (error.getErrorCode()) {
                    case 102:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 110:
                        InStreamAd.this.adFailed = true;
                        break;
                    default:
                }
                // Once a break has started, the content must be resumed and the break torn down;
                // before that, the error is only reported.
                if (InStreamAd.this.adBreakMgr.isStarted()) {
                    if (InStreamAd.this.listener != null) {
                        InStreamAd.this.listener.onRequestContentResume(self, 0L);
                    }
                    InStreamAd.this.stop();
                } else {
                    if (InStreamAd.this.listener != null) {
                        InStreamAd.this.listener.onAdError(self, error);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdLoaded(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onAdLoaded");
                InStreamAd.this.adBreakMgr.setView(InStreamAd.this.displayAd.checkLoadable());
                ad.setCuePointValue(InStreamAd.this.adBreakMgr.getCuePointTime());
                if (InStreamAd.this.adBreakMgr.getView() != null) {
                    if (InStreamAd.this.listener != null
                            && !InStreamAd.this.adBreakMgr.isStarted()) {
                        int adBreakType = 1;
                        if (InStreamAd.this.adBreakMgr.getAdBreak() != null) {
                            adBreakType = InStreamAd.this.adBreakMgr.getAdBreak().getType();
                        }

                        InStreamAd.this.listener.onRequestContentPause(self, adBreakType, InStreamAd.this.adBreakMgr.getCuePointTime());
                    }
                } else {
                    if (InStreamAd.this.listener != null) {
                        InStreamAd.this.listener.onAdError(self, createAdError(
                                slotId, 111, testMode));
                        // SDK needs to onRequestContentResume if the adBreak is started
                        if (InStreamAd.this.adBreakMgr.isStarted()) {
                            InStreamAd.this.listener.onRequestContentResume(self, 0L);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdClicked(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onAdClicked");
                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onAdClicked(self);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdImpression(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onAdImpression");
                // Mark the cue point impressed.
                InStreamAd.this.impressedCuePoints.add(InStreamAd.this.adBreakMgr.getCuePointTime());

                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onAdImpression(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdMute(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onAdMute");
                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onAdMute(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdUnmute(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onAdUnmute");
                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onAdUnmute(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onVideoStart(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onVideoStart");
                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onVideoStart(self);
                }

                final String campaignId = InStreamAd.this.adBreakMgr.getCampaignId();
                // A new campaign restarts the count at 1, and each repeat start of the same
                // campaign adds one.
                if (campaignId == null || !campaignId.equals(ad.getCampaignId())) {
                    InStreamAd.this.adBreakMgr.setCurrentAdNum(1);
                    InStreamAd.this.adBreakMgr.setCampaignId(ad.getCampaignId());
                } else {
                    int crtNum = InStreamAd.this.adBreakMgr.getCurrentAdNum();
                    crtNum++;
                    InStreamAd.this.adBreakMgr.setCurrentAdNum(crtNum);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onVideoEnd(final Ad ad) {
            try {
                SdkLogger.logVerbose(TAG, self + "onVideoEnd");
                InStreamAd.this.adBreakMgr.setAdRemainTime(CE_AD_REMAIN_TIME_INVALID);
                if (InStreamAd.this.listener != null) {
                    InStreamAd.this.listener.onVideoEnd(self);
                }
                if (InStreamAd.this.displayAd.isAdBreakFinished()) {
                    if (InStreamAd.this.listener != null) {
                        InStreamAd.this.listener.onRequestContentResume(self, 0L);
                    }
                    InStreamAd.this.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onVideoProgress(final Ad ad, final int current, final int duration) {
            try {
                // The break type is looked up by cue point time, so it follows whatever break
                // cuePointMap holds for that time.
                CEAdBreak adBreak = InStreamAd.this.cuePointMap.get(InStreamAd.this.adBreakMgr.getCuePointTime());
                if (adBreak != null) {
                    switch (adBreak.getType()) {
                        case CEAdBreak.SINGLE_AD:
                            InStreamAd.this.adBreakMgr.setCurrentAdNum(1);
                            InStreamAd.this.adBreakMgr.setTotalAdNum(1);
                            // The remain time for SINGLE_AD is the ad duration minus the current
                            // position.
                            InStreamAd.this.adBreakMgr.setAdRemainTime(duration - current);
                            InStreamAd.this.adBreakMgr.setAdBreakRemainTime(duration - current);
                            break;
                        case CEAdBreak.FIXED_TIME:
                            InStreamAd.this.adBreakMgr.setTotalAdNum(CE_TOTAL_AD_NUM_INVALID);
                            // Here the time used is the change in (duration - current) since
                            // the last progress call. This is taken from the break's duration and
                            // clamped at 0.
                            if (InStreamAd.this.adBreakMgr.getAdRemainTime() == CE_AD_REMAIN_TIME_INVALID) {
                                InStreamAd.this.adBreakMgr.setAdRemainTime(duration);
                            }
                            long passedTime = InStreamAd.this.adBreakMgr.getAdRemainTime() - (duration - current);
                            InStreamAd.this.adBreakMgr.setAdRemainTime(duration - current);
                            if (InStreamAd.this.adBreakMgr.getAdBreakRemainTime() == CE_AD_BREAK_REMAIN_TIME_INVALID) {
                                InStreamAd.this.adBreakMgr.setAdBreakRemainTime(adBreak.getDuration());
                            }
                            long remainTime = InStreamAd.this.adBreakMgr.getAdBreakRemainTime() - passedTime;
                            if (remainTime < 0) {
                                remainTime = 0;
                            }
                            InStreamAd.this.adBreakMgr.setAdBreakRemainTime(remainTime);
                            // Once the ad break time is used up, show the skip button for the rest of the ad.
                            if (InStreamAd.this.adBreakMgr.getAdBreakRemainTime() <= 0
                                    && !InStreamAd.this.adBreakMgr.isNonSkippableShown()
                                    && InStreamAd.this.adBreakMgr.getAdRemainTime() > 1000) {
                                InStreamAd.this.adBreakMgr.markNonSkippableShown();
                                InStreamAd.this.displayAd.showNonSkippableButton();
                                // Request content resume for the ad break skip
                                if (InStreamAd.this.listener != null) {
                                    InStreamAd.this.listener.onRequestContentResume(self,
                                            InStreamAd.this.adBreakMgr.getAdRemainTime());
                                }
                            }
                            break;
                        case CEAdBreak.MULTI_AD:
                            InStreamAd.this.adBreakMgr.setTotalAdNum(adBreak.getMaxAd());
                            InStreamAd.this.adBreakMgr.setAdRemainTime(duration - current);
                            InStreamAd.this.adBreakMgr.setAdBreakRemainTime(CE_AD_BREAK_REMAIN_TIME_INVALID);
                            break;
                        default:
                            break;
                    }
                }

                if (InStreamAd.this.listener != null && InStreamAd.this.adBreakMgr.getView() != null) {
                    InStreamAd.this.listener.onProgress(self, current, duration);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void onAdDismiss(final Ad ad) {
            SdkLogger.logVerbose(TAG, self + "onAdDismiss");
            if (InStreamAd.this.listener != null) {
                InStreamAd.this.listener.onRequestContentResume(self, 0L);
            }

            InStreamAd.this.stop();
        }
    };

    /**
     * Content Progress Provider Interface.
     *
     */
    public interface CEContentProgressProvider {
        /**
         * Return the current position of the content video.
         * @return current position in milliseconds and 0 if the player is not initialized yet.
         */
        long getContentCurrentPosition();

        /**
         * Return the total duration of the content video.
         * @return total duration(duration of content + duration of ad breaks) in milliseconds
         * and 0 if the player is not initialized yet.
         */
        long getContentTotalDuration();
        /**
         * Return status of the media player which play the content.
         * @return true for ready or false for not ready yet.
         */
        boolean isContentPlayerReady();
    }

    /**
     * In-stream ad event listener interface.
     *
     */
    public interface InStreamAdListener {
        /**
         * Called when the clickthrough button or ad was clicked.
         * @param inStreamAd the object which related event occur.
         */
        void onAdClicked(InStreamAd inStreamAd);
        /**
         * Called when the ad caused a critical error.
         * @param inStreamAd the object which related event occur.
         * @param error error object contains the error code and message.
         */
        void onAdError(InStreamAd inStreamAd, AdError error);
        /**
         * Called when the ad was displayed.
         * @param inStreamAd the object which related event occur.
         */
        void onAdImpression(InStreamAd inStreamAd);
        /**
         * Called when the mute button was clicked and ad with audio in mute mode.
         * @param inStreamAd the object which related event occur.
         */
        void onAdMute(InStreamAd inStreamAd);
        /**
         * Called while the voluem button of player is mute and ad with audio
         * auto unmute mode.
         * @param inStreamAd the object which related event occur.
         */
        void onAdUnmute(InStreamAd inStreamAd);
        /**
         * Called when the video play start.
         * @param inStreamAd the object which related event occur.
         */
        void onVideoStart(InStreamAd inStreamAd);
        /**
         * Called when the video play end.
         * @param inStreamAd the object which related event occur.
         */
        void onVideoEnd(InStreamAd inStreamAd);
        /**
         * Called when the media play progress.
         * @param inStreamAd the object which related event occur.
         * @param current the media position in milliseconds.
         * @param duration the media duration in milliseconds.
         */
        void onProgress(InStreamAd inStreamAd, long current, long duration);
        /**
         * Called when the content video should be paused.
         * @param inStreamAd the object which related event occur.
         * @param adBreakType the type of ad break.
         * @param pausePosition the position of the video which should be paused.
         */
        void onRequestContentPause(InStreamAd inStreamAd, int adBreakType, long pausePosition);
        /**
         * Called when the content video should be played.
         * @param inStreamAd the object which related event occur.
         * @param resumePosition the position of the video which should be resumed.
         */
        void onRequestContentResume(InStreamAd inStreamAd, long resumePosition);
        /**
         * Called when the ad loading and the cue points are ready.
         * @param inStreamAd the object which related event occur.
         */
        void onCuePointsReady(InStreamAd inStreamAd);
    }

    /**
     * @return the extra information of the current ad, or null if there is no ad.
     */
    public JSONObject getExtra() {
        return (displayAd != null) ? displayAd.getExtra() : null ;
    }
}
