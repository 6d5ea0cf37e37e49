/*
 * Matches ad requests from placements against campaigns held by CacheManager, either serving a
 * campaign at once or parking the request in a per-group holder list until a campaign is pushed to
 * it or its deadline fires. Requests flow requestAd or requestAdWithCallback, then
 * requestWithDelay, then dispatchRequest, which checks a chain of gates, picks a campaign, checks
 * its media, copies it and hands the copy to an AdItemSink. Parked requests get an Expirable on
 * the listener scheduler; on expiry resumeGroupHolders retries them, while serveCampaign pushes
 * newly ready campaigns to waiting holders. The groups map is the shared state, guarded by locking
 * on the map itself, so setGroups must run before any path that parks or serves. Dispatcher events
 * drive session bookkeeping, config refreshes, preloading and shutdown.
 */
package com.elderix.sdk.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.c.asset.AdAssetHelper;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.config.timing.AdTimingConfig;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.listener.AdErrorListener;
import com.elderix.sdk.listener.AdFilter;
import com.elderix.sdk.listener.AdHolder;
import com.elderix.sdk.listener.AdItemSink;
import com.elderix.sdk.listener.Expirable;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.BillingType;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.GroupLock;
import com.elderix.sdk.model.GroupType;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.model.RequestContext;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.model.format.DisplayMode;
import com.elderix.sdk.ui.BitmapLoader;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaCacheUtil;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as an event listener on the dispatcher, as the host's error listener and as the host's ad
 * list provider; the constructor registers this instance with the host for the last two roles.
 */
public class AdRequestManager implements EventDispatcher.EventListener, AdErrorListener, AdHolder {

    /**
     * Built over the SDK cache store; supplies campaign picks, session bookkeeping, serve records
     * and group capping.
     */
    private CacheManager cacheManager = null;

    private AdContext		sdk = null;
    private EventHub 		host = null;
    /**
     * Loads and cancels creative bitmaps for ServeTask.
     */
    private BitmapLoader view = null;


    /**
     * Holds the timeout Expirables for parked requests and for served campaigns; while null, no
     * timeouts are scheduled.
     */
    private TaskScheduler listener = null;
    /**
     * Holds requests deferred while the host is paused; flushed on CONFIG_UPDATE_FINISH and on
     * shutdown.
     */
    private TaskScheduler scheduler = null;

    /**
     * Campaign ids whose media have been checked once this session; an id is added before its
     * check, so a later pick of the same id skips the check until onSessionEnd clears the set.
     */
    private Set<String>							servingKeys = new HashSet();

    // K: group name; V: array of request.
    private Map< String, ExpiringItemList > 	groups = null;

    /**
     * Set to false by SDK_SHUT_DOWN and never set back here; while false, requests fail with code
     * 8, events are ignored and the scheduler setters do nothing.
     */
    private boolean enabled = true;

    /**
     * Result slot for requestAd: its sink writes here and the method reads it back right after
     * dispatching.
     */
    private Ad2 servedCampaign = null;

    /**
     * Returned by getEventTypes; onEvent has a case for each of these.
     */
    private final EventDispatcher.EventType[] observedEvents = new EventDispatcher.EventType[] {
            EventDispatcher.EventType.SESSION_START,
            EventDispatcher.EventType.SESSION_END,
            EventDispatcher.EventType.DATA_PH_CFG_CHANGED,
            EventDispatcher.EventType.DATA_ADLIST_CHANGED,
            EventDispatcher.EventType.DATA_AD_SOURCE_CONFIG_CHANGED,
            EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED,
            EventDispatcher.EventType.SDK_SHUT_DOWN,
            EventDispatcher.EventType.CONFIG_UPDATE_FINISH,
            EventDispatcher.EventType.PRELOAD
    };

    public AdRequestManager(EventHub host, AdContext sdk, BitmapLoader view) {

        this.host = host;
        this.sdk = sdk;
        // The cache manager is created from the SDK's cache store, so sdk must be non-null here.
        this.cacheManager = new CacheManager(this.sdk.getCacheStore());
        this.view = view;

        // Registers this instance with the host before any request can arrive.
        this.host.setListener(this);
        this.host.setAdListProvider(this);
    }

    /**
     * Locks this manager, while every other user of the map locks the map object itself.
     */
    public synchronized void setGroups(HashMap< String, ExpiringItemList > groups) {
        this.groups = groups;
    }

    /**
     * Pushes a campaign that has become ready to requests already waiting in groups. CPD and CPH
     * campaigns are fanned out to every holder of every group they list; any other billing type
     * serves only the head holder of the single group whose head has the earliest start time.
     */
    private void serveCampaign(Ad2 campaign) {
        // Missing dependencies, campaign or group ids make the call a silent no-op.
        if(this.sdk == null || this.view == null || this.groups == null || campaign == null || campaign.getGroupIds() == null) {return;}

        long now = this.sdk.getClock().now();

        // The campaign must be active at the SDK clock's now and recent for the profile and
        // session count; otherwise it is dropped without a log.
        boolean activated = AdAssetHelper.isActiveAt(campaign, now);
        boolean effective = AdAssetHelper.isRecent(campaign, this.sdk.getProfile(), this.host.getSessionCount());

        if(!activated || !effective) {return;}

        // All reads and changes of holder lists below happen under the map lock.
        synchronized(this.groups) {
            BillingType billingType = campaign.getBillingType();

            String[] groupIds = campaign.getGroupIds();

            // Fan-out path for CPD and CPH billing.
            if (billingType == BillingType.CPD || billingType == BillingType.CPH) {
                for (String groupId : groupIds) {
                    ExpiringItemList holders = this.groups.get(groupId);
                    if (holders != null) {
                        PlacementGroup group = this.sdk.getGroupByName(groupId);
                        GroupType groupType = null;
                        if (group != null) {
                            groupType = group.getGroupType();
                        }

                        // A copy is made per group with that group's timing settings; a null copy
                        // means the campaign is not servable and ends the whole call, so later
                        // groups in groupIds are skipped.
                        Ad2 campaignCopy = this.copyCampaign(group, campaign);
                        if (campaignCopy == null) {
                            return;
                        }

                        // Every holder in the group receives the same copy.
                        for (RequestContext request : holders.getItems()) {

                            if (request.getValue() instanceof AdItemSink) {
                                ((AdItemSink) request.getValue()).putAd(request.getName(), campaignCopy);
                            }

                            // For STREAM groups a serve is recorded once per holder, keyed by
                            // request name plus billing type, for example "req1_CPD".
                            if (groupType != null && groupType == GroupType.STREAM) {
                                this.cacheManager.recordServe(this.sdk.getClock().now(), campaign, request.getName() + "_" + billingType);
                            }
                        }

                        // The list is emptied but the group key stays in the map, unlike the
                        // single-serve path below.
                        holders.getItems().clear();
                    }
                }

                return;
            }

            // Find the group whose first holder has the earliest time
            String bestGroupId = null;
            // Groups missing from the map or with no holders are skipped; a later group replaces
            // the best only when its head started strictly earlier, so ties keep the earlier group
            // in groupIds order. Example: heads starting at 100 and 90 select the second group.
            ExpiringItemList bestHolders = null;

            for (String groupId : groupIds) {
                ExpiringItemList holders = this.groups.get(groupId);
                if (holders == null) {
                    continue;
                }

                // By default the best choice carries over unchanged to the next group.
                ExpiringItemList result = bestHolders;
                if (holders.getItems().size() == 0) {
                    result = bestHolders;
                } else {
                    if (bestHolders == null) {
                        bestGroupId = groupId;
                        result = holders;
                    } else {
                        long bestStampTime = bestHolders.getItems().get(0).getStartTime();
                        long thisStampTime = holders.getItems().get(0).getStartTime();
                        if (bestStampTime > thisStampTime) {
                            bestGroupId = groupId;
                            result = holders;
                        }
                    }
                }
                bestHolders = result;
            }

            // Nothing is waiting for any of this campaign's groups, so the campaign stays
            // unserved.
            if (bestHolders == null || bestHolders.size() == 0) {
                if (SdkConfig.developBuild) {
                    Logger.warn("No group to serve with [" + (campaign.getAdId() != -1 ? campaign.getAdId() : campaign.getUnitId()) + "]");
                }

                return;
            }

            // A pinned head leaves both the campaign and the holders untouched.
            if (bestHolders.isHeadPinned()) {
                if (SdkConfig.developBuild) {
                    Logger.warn(bestGroupId + " only has fictitious holder");
                }
                return;
            }

            // Timeout for the chosen group from AdConfig, or 0 when no AdConfig is loaded.
            long waitMills = this.getTimeoutFor(bestGroupId);
            PlacementGroup group = this.sdk.getGroupByName(bestGroupId);
            // A null copy means the campaign is no longer servable, and nothing is removed from
            // the holders.
            Ad2 campaignCopy = this.copyCampaign(group, campaign);
            if (campaignCopy == null) {
                return;
            }

            // Only the head request of the chosen group is served.
            RequestContext request = bestHolders.getItems().get(0);
            // Height -1 marks a request parked by dispatchRequest, unlike preload handles that
            // store a count there; for such requests the served time is stamped and a campaign
            // timeout is scheduled, which later rechecks the media and calls serveCampaign again
            // for the next holder.
            if (request.getHeight() == -1) {
                campaign.setServedTime(now);

                if (this.listener != null) {
                    long deadline = this.deadlineFrom(waitMills);
                    this.listener.schedule(this.campaignTimeoutHandler(campaign, deadline));
                }
            }

            // The head is served only when its value is a sink; in either case the head is removed
            // below.
            if (request.getValue() instanceof AdItemSink) {
                ((AdItemSink) request.getValue()).putAd(request.getName(), campaignCopy);

                // A group lock is released only when it names the group just served.
                if (campaign.getGroupLock() != null && campaign.getGroupLock().getGroup().equals(bestGroupId)) {
                    if (SdkConfig.developBuild) {
                        Logger.warn("    [" + bestGroupId + "]" + "[" +campaign.getUnitId() + "] Prefetch serve owner " + campaign.getGroupLock().toString());
                    }
                    campaign.setGroupLock((GroupLock) null);
                }
            }

            // The head is removed even when it held no sink, so a non-sink head cannot block the
            // group.
            bestHolders.remove(request);

            // Clean up empty group
            if (bestHolders.getItems().size() == 0) {
                // Dropping the empty group lets dispatchRequest create a fresh list on the next
                // park.
                this.groups.remove(bestGroupId);

                if (SdkConfig.developBuild) {
                    Logger.warn("group[" + bestGroupId + "] is empty");
                }
            }
        }
    }

    /**
     * Only PROFILE_READY acts: the campaign is retried through serveCampaign now that its profile
     * is ready; all other events are ignored.
     */
    @Override
    public void onAdFailed(Ad2 campaign, EventHub.ListenerEvent event) {
        switch(event){
            case PROFILE_READY:
                this.serveCampaign(campaign);
                break;
        }
    }

    /**
     * Returns 0 when no AdConfig is loaded.
     */
    private long getTimeoutFor(String groupName) {

        return this.sdk.getAdConfig() != null ? this.sdk.getAdConfig().getTimeout(groupName) : 0;
    }

    /**
     * Every deadline in this class is on the elapsedRealtime clock, not the SDK clock or wall
     * time. Example: a timeout of 15000 at elapsedRealtime 1000000 gives 1015000.
     */
    private long deadlineFrom(long timeout) {

        return SystemClock.elapsedRealtime() + timeout;
    }

    /**
     * Outcome of a ServeTask: served once all creative bitmaps are loaded, or failed with an error
     * code.
     */
    private interface ServeCallback {
        void onCampaignServed(String requestName, Ad2 campaign, InternalRequestInfo requestInfo);
        void onFailed(Ad2 campaign, int error);
    }

    /**
     * Loads the creative bitmaps of a served campaign and reports through its callback; the
     * constructor starts all the work, so callers never keep the instance. Success fires once
     * every load reports onLoaded; the first onDownloadNeeded cancels all loads and reports
     * failure code 2.
     */
    class ServeTask {
        public String key = null;
        public Ad2 campaign = null;
        public ServeCallback callback = null;
        public InternalRequestInfo requestInfo = null;

        /**
         * One bitmap request per creative image to load.
         */
        private ArrayList<BitmapLoader.BitmapRequest> assets = null;
        /**
         * Loads still outstanding; success fires when this reaches zero.
         */
        public int pendingCount = 0;

        public ServeTask(String key, Ad2 campaign, ServeCallback callback, InternalRequestInfo requestInfo) {
            this.key = key;
            this.campaign = campaign;
            this.callback = callback;
            this.requestInfo = requestInfo;

            this.assets = new ArrayList();
            DisplayMode mode = campaign.getDisplayMode();
            // PANORAMIC loads the action button if present plus the cover only if its file exists
            // on disk; DEFAULT loads every IMAGE asset; any other mode loads nothing and succeeds
            // at once.
            switch (mode) {
                case PANORAMIC:
                    ImageAsset actionButton = (ImageAsset) campaign.getAsset(AssetSlot.ACTION_BUTTON);
                    if (actionButton != null) {
                        this.addActionButtonAsset(campaign, actionButton);
                    }
                    String fileName = AdAssetHelper.buildCoverFileName(this.campaign, false);
                    // The key prefixes the campaign id, for example "c42_" plus the cover file
                    // name, so equal file names from different campaigns do not collide.
                    String cid = this.campaign.getCampaignId() + "_" + fileName;
                    String filePath = StorageManager.getInstance(AdRequestManager.this.host.getContext()).getDirectory() + fileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                        this.addAsset(this.campaign, cid, filePath);
                    }
                    break;
                case DEFAULT:
                    for (Asset a : campaign.getAssets().values()) {
                        if (a.getType() == Asset.AssetType.IMAGE) {
                            this.addActionButtonAsset(campaign, (ImageAsset) a);
                        }
                    }
                    break;
                default:
                    break;
            }

            // The count is set before any load starts, so a load that completes during the loop
            // below still decrements it correctly.
            this.pendingCount = this.assets.size();

            // With nothing to load the callback fires inside the constructor; with a null callback
            // the result goes unreported.
            if (this.pendingCount == 0) {
                if (this.callback != null) {
                    this.callback.onCampaignServed(this.key, this.campaign, this.requestInfo);
                }
            } else {
                for (BitmapLoader.BitmapRequest asset : this.assets) {
                    AdRequestManager.this.view.load(asset);
                }
            }
        }

        /**
         * Wraps one file in a bitmap request keyed by assetId, tying its load and failure back to
         * this task.
         */
        private void addAsset(Ad2 campaign, String assetId, String path) {

            this.assets.add(new BitmapLoader.BitmapRequest() {

                @Override
                public String getKey() {
                    return assetId;
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    ServeTask.this.onAssetReady();
                }

                // One missing creative fails the whole task: every sibling load is cancelled
                // before failure is reported.
                @Override
                public void onDownloadNeeded(int code, String assetName) {
                    if (SdkConfig.developBuild) {
                        Logger.debug(
                                String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", ServeTask.this.campaign.getCampaignId(),
                                        assetName != null ? "name(" + assetName + ")" : ""));
                    }

                    for (BitmapLoader.BitmapRequest req : ServeTask.this.assets) {
                        AdRequestManager.this.view.cancel(req);
                    }

                    // Reports failure code 2 through the callback.
                    ServeTask.this.onServed(campaign);
                }

                @Override
                public String getPath() {
                    return path;
                }

                @Override
                public void onLoadStart() {

                }
            });
        }

        /**
         * Used for the PANORAMIC action button and for every DEFAULT image; the key is campaign id
         * plus file name, and the path is null when there is no context.
         */
        private void addActionButtonAsset(Ad2 campaign, ImageAsset asset) {
            String fileName = asset.getFileName();
            String rid = campaign.getCampaignId() + "_" + fileName;
            String filePath = AdRequestManager.this.getContext() != null ?
                    StorageManager.getInstance(AdRequestManager.this.getContext()).getDirectory() + fileName : null;

            this.addAsset(campaign, rid, filePath);
        }

        /**
         * Despite its name, this only reports failure code 2; with no callback it does nothing.
         */
        public void onServed(Ad2 campaign) {
            if (this.callback != null) {
                this.callback.onFailed(campaign, 2);
            }
        }

        /**
         * Success fires exactly when the count reaches zero, and extra calls past zero do not fire
         * it again.
         */
        public void onAssetReady() {
            this.pendingCount--;
            if (this.pendingCount == 0 && this.callback != null) {
                this.callback.onCampaignServed(this.key, this.campaign, this.requestInfo);
            }
        }
    }

    /**
     * Request to get an ad synchronously.
     * Notice: this function may return null due to several reasons, CHECK the state parameter
     * to know why
     */
    public synchronized Ad2 requestAd(final String requestName, final String groupName, final int height, final AdFilter response, final ServeState state, InternalRequestInfo requestInfo) {

        // Without request info, a fresh one is built with the group name as its placement.
        if (requestInfo == null) {
            requestInfo = new InternalRequestInfo();
            requestInfo.setPlacement(groupName);
        }
        final InternalRequestInfo finalRequestInfo = requestInfo;
        // Delay 0 means the request never parks, so dispatchRequest calls this sink before
        // returning and servedCampaign is set in time for the return below.
        this.requestWithDelay(requestName, groupName, height, new AdItemSink() {
            @Override
            public void putAd(String requestName, Ad2 ad) {
                // With a null callback the ServeTask only starts the bitmap loads; its outcome is
                // not reported.
                new ServeTask(requestName, ad, null, finalRequestInfo);
                AdRequestManager.this.servedCampaign = ad;
                if (state != null) {
                    // State 1 means an ad was returned; on failure onItem stores the gate or miss
                    // code instead.
                    state.state = 1;
                }
            }

            @Override
            public void onItem(Object req, int code) {
                AdRequestManager.this.servedCampaign = null;
                if (state != null) {
                    state.state = code;
                }
            }
        }, response, 0, requestInfo, false);

        // Safe to read because the method is synchronized on this and the sink ran on this thread.
        return this.servedCampaign;
    }


    /**
     * Request ad with callback function.
     * The result is delivered through the callback: onCampaignReady() or onError().
     */
    public synchronized void requestAdWithCallback(final String requestName, final String groupName, final int height, final RequestCallback callback, final AdFilter response, long delayMillis, InternalRequestInfo requestInfo) {
        // An empty or null name falls back to group name and height, for example "banner_250" for
        // group "banner" and height 250.
        final String finalRequestName = (requestName != null && !requestName.equals("")) ? requestName : String.format("%s_%d", groupName, height);
        if (requestInfo == null) {
            requestInfo = new InternalRequestInfo();
            requestInfo.setPlacement(groupName);
        }

        final InternalRequestInfo finalRequestInfo = requestInfo;
        // With delayMillis above 0 the request may park, so the sink can run later from
        // serveCampaign or from a timeout.
        this.requestWithDelay(finalRequestName, groupName, height, new AdItemSink() {

            @Override
            public void putAd(String requestName, Ad2 ad) {
                // The callback sees the campaign only after its bitmaps load; a failed load
                // removes the campaign from the ad policy before reporting the error.
                new ServeTask(requestName, ad, new ServeCallback() {
                    @Override
                    public void onCampaignServed(String requestName, Ad2 campaign, InternalRequestInfo requestInfo) {
                        if (callback != null) {
                            callback.onCampaignReady(campaign);
                        }
                    }

                    @Override
                    public void onFailed(Ad2 campaign, int error) {
                        AdRequestManager.this.removeCampaign(campaign.getCampaignId());
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }, finalRequestInfo);
            }

            @Override
            public void onItem(Object req, int code) {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        }, response, delayMillis, requestInfo, false);
    }

    /**
     * Defers a request while the host is paused, or dispatches it at once otherwise. When paused
     * with a positive delay and a scheduler set, an Expirable keyed by request name holds the
     * request; on reset it dispatches with the delay that remains, and with none left it marks
     * fromScheduler so a miss reports 9. Example: delay 5000 and reset after 2000 ms dispatches
     * with 3000.
     */
    private void requestWithDelay(
            final String requestName,
            final String groupName,
            final int height,
            final AdItemSink item,
            final AdFilter response,
            final long delayMillis,
            final InternalRequestInfo requestInfo,
            final boolean fromServing) {
        // Code 8 means the manager has been shut down.
        if (!this.enabled) {
            item.onItem(null, 8);

            return;
        }

        if (this.host.isPaused() && delayMillis > 0 && this.scheduler != null) {
            final long start = SystemClock.elapsedRealtime();
            final long deadline = this.deadlineFrom(delayMillis);


            Expirable exp = new Expirable() {
                @Override
                public boolean isExpired(long now) {
                    // Expired once now reaches the deadline.
                    return now - this.getTimestamp() >= 0;
                }

                @Override
                public void reset() {
                    // Measures time spent waiting in the scheduler, so the request keeps only its
                    // remaining delay.
                    long elapsed = SystemClock.elapsedRealtime() - start;
                    long newMills = delayMillis - elapsed;
                    if (newMills <= 0) {
                        AdRequestManager.this.dispatchRequest(requestName, groupName, height, item, response, 0, requestInfo, fromServing, true);
                    } else {
                        AdRequestManager.this.dispatchRequest(requestName, groupName, height, item, response, newMills, requestInfo, fromServing, false);
                    }
                }

                @Override
                public long getTimestamp() {
                    return deadline;
                }

                @Override
                public String getKey() {
                    return requestName;
                }
            };
            this.scheduler.schedule(exp);

            // The host is resumed in both branches, in this branch after the request is queued.
            this.host.onResume();
        } else {
            this.host.onResume();
            this.dispatchRequest(
                    requestName,
                    groupName,
                    height,
                    item,
                    response,
                    delayMillis,
                    requestInfo,
                    fromServing,
                    false);
        }
    }

    /**
     * Runs gates in order, each failing the sink with its code: 8 shut down, 12 no AdConfig, 11
     * AdConfig disabled, 4 SDK not ready, 5 no group config, 6 unknown placement, 13 storage rule
     * unmet with the group capped. It then picks a campaign, either serving it, parking the
     * request or failing with 2 or 9.
     */
    private void dispatchRequest(
            final String requestName,
            final String groupName,
            final int height,
            final AdItemSink item,
            final AdFilter response,
            long delayMillis,
            InternalRequestInfo requestInfo,
            boolean fromServing,
            boolean fromScheduler) {

        if (!this.enabled) {
            item.onItem(null, 8);
            return;
        }

        if (this.sdk.getAdConfig() == null) {
            item.onItem(null, 12);
            return;
        }

        if (!this.sdk.getAdConfig().isEnabled()) {
            item.onItem(null, 11);
            return;
        }

        if (!this.sdk.isReady()) {
            item.onItem(null, 4);
            return;
        }

        if (this.sdk.getGroupConfig() == null) {
            item.onItem(null, 5);
            return;
        }

        PlacementGroup group = this.sdk.getGroupByPlacement(groupName);
        if (group == null || group.getName() == null) {
            item.onItem(null, 6);
            return;
        }

        // Code 13 needs both conditions: the storage rule unmet and the group capped.
        if (!StorageManager.isRuleMet(this.getContext(), this.sdk.getAdConfig().getStorageRule()) && this.cacheManager.isCapped(group.getName())) {
            item.onItem(null, 13);
            return;
        }

        // The internal group name keys the holder map; groupName stays the placement name.
        String internalGroupName = group.getName();
        FetchUtils fetchUtils = this.sdk.getAdConfig().getFetchUtils();
        final int sessionCount = this.host.getSessionCount();
        List<String> guids = this.sdk.getGuids();

        // Repeats only when a picked campaign fails its first media check, or when its copy comes
        // back null.
        for (;;) {
            // The final argument tells the cache whether this request can wait.
            Ad2 campaign = this.cacheManager.findCampaign(this.sdk.getClock().now(), requestName, groupName,
                    height, this.sdk.getProfile(), sessionCount, true,
                    fetchUtils, response, guids,
                    this.sdk.getTargeting(), delayMillis > 0);

            // A campaign whose profile is not READY counts as a miss, the same as no campaign.
            if (campaign == null || campaign.getProfileState() != Ad2.ProfileState.READY) {
                // Fail to serve

                // Hold the request until an ad is served or the delay expires
                if (!group.isBlocking() && delayMillis > 0) {
                    // Retries coming from resumeGroupHolders do not post a second
                    // AD_FLYING_REQUEST.
                    if (!fromServing) {
                        Bundle requestStartDataArg = new Bundle();
                        requestStartDataArg.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
                        requestInfo.setGroupName(internalGroupName);
                        requestInfo.setPlacement(groupName);
                        requestStartDataArg.putParcelableArray("request_info", new InternalRequestInfo[] {requestInfo});
                        this.host.onEvent(requestStartDataArg);
                    }

                    synchronized(this.groups) {
                        // A CPH pick parks the request under the campaign's first group id instead
                        // of the placement's group.
                        if (campaign != null && campaign.getBillingType() == BillingType.CPH) {
                            internalGroupName = campaign.getGroupIds()[0];
                        }

                        if (!this.groups.containsKey(internalGroupName)) {
                            this.groups.put(internalGroupName, new ExpiringItemList());
                        }

                        // Despite its name this is a deadline: elapsedRealtime plus the delay.
                        long now = this.deadlineFrom(delayMillis);
                        ExpiringItemList holders = this.groups.get(internalGroupName);

                        RequestContext handle = new RequestContext();
                        handle.setName(requestName);
                        handle.setValue(item);
                        handle.setRequestInfo(requestInfo);
                        handle.setResponse(response);
                        handle.setLabel(groupName);
                        // Width carries the requested height, and height -1 marks an ordinary
                        // parked request for serveCampaign; done false lets resumeGroupHolders
                        // retry it.
                        handle.setWidth(height);
                        handle.setHeight(-1);
                        handle.setDone(false);
                        handle.setEndTime(now);

                        holders.add(handle);

                        if (this.listener != null) {
                            // The timeout is keyed by request name; when it fires,
                            // resumeGroupHolders retries this handle.
                            this.listener.schedule(this.timeoutHandler(internalGroupName, handle.getName(), now));
                        }
                    }

                    // The sink is not called here; its result arrives later through serveCampaign
                    // or the timeout.
                    return;
                } else if (this.sdk.isFlyingRequestEnabled(group)) {
                    if (!fromServing) {
                        Bundle requestStartDataArg = new Bundle();
                        requestStartDataArg.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
                        requestInfo.setGroupName(internalGroupName);
                        requestInfo.setPlacement(groupName);
                        requestStartDataArg.putParcelableArray("request_info", new InternalRequestInfo[] {requestInfo});
                        this.host.onEvent(requestStartDataArg);
                    }
                }

                // 9 marks a miss after a scheduled wait ran out; 2 is a plain miss.
                if(fromScheduler) {
                    item.onItem(null, 9);
                } else {
                    item.onItem(null, 2);
                }

                return;
            }

            // Media are checked only the first time a campaign id is seen this session.
            if (!this.servingKeys.contains(campaign.getCampaignId())) {
                this.servingKeys.add(campaign.getCampaignId());

                if (!MediaCacheUtil.isFullyCached(this.host.getContext(), campaign.getAssets())) {
                    // Removes the campaign from the ad policy and the reported list, then asks the
                    // cache again.
                    this.markNeedCreative(campaign.getCampaignId(), null);
                    // The cache of ad is invalid, retry with the next choice.
                    continue;
                }
            }

            // A null copy means the campaign is not servable, and the loop picks again.
            Ad2 finalAdCampaign = resolveCampaign(groupName, campaign);
            if (finalAdCampaign != null) {
                // Create one time out handler after getting the ad
                this.scheduleTimeout(groupName, campaign);

                // The served time goes on the original, which the cache keeps; the sink receives
                // the copy.
                campaign.setServedTime(this.sdk.getClock().now());

                item.putAd(requestName, finalAdCampaign);

                return;
            }
        }
    }

    /**
     * Cancels the deferred request and any timeout keyed by this request name on both schedulers,
     * so both must be set before this is called, then removes this request's holders from the
     * group.
     */
    public void cancelRequest (String groupName, String requestName) {
        synchronized (this.groups) {
            this.scheduler.cancel(requestName);
            this.listener.cancel(requestName);

            PlacementGroup group = this.sdk.getGroupByPlacement(groupName);
            if (group != null) {
                String internalGroupName = group.getName();

                if (this.groups.containsKey(internalGroupName)) {
                    ExpiringItemList holder = this.groups.get(internalGroupName);
                    if (holder.size() > 0) {
                        boolean deleteReport = holder.removeById(requestName);
                        if (SdkConfig.developBuild) {
                            Logger.warn("cancel holder[" + deleteReport + "] by [" + requestName + "] remain[" + holder.size() + "]");
                        }

                        // Frequency is cleared only when this call removed an entry and left the
                        // list empty; the empty list stays in the map.
                        if (holder.size() == 0 && deleteReport) {
                            this.host.clearFrequency(internalGroupName);
                        }
                    }
                }
            }
        }
    }

    private void onSessionStart() {
        this.cacheManager.startSession();
    }

    private void onSessionEnd() {
        this.cacheManager.endSession();
        // Cleared so that each campaign's media are checked again in the next session.
        this.servingKeys.clear();

        // Clears the bitmap loader's record of requested ids.
        BitmapLoader.clearRequestedIds();
    }

    /**
     * Reloads both the ad list and the ad source config into the cache.
     */
    void refreshAll() {
        this.refreshAdList();
        this.refreshAdSourceConfig();
    }

    /**
     * Skipped silently when group config, AdConfig or placement settings are missing.
     */
    private void refreshAdList() {
        List<Ad2> adList = this.host.getAdPolicy().getAds();
        GroupConfig groupConfig = this.sdk.getGroupConfig();
        AdConfig2 adConfig = this.sdk.getAdConfig();

        if(groupConfig != null && adConfig != null && adConfig.getPlacementSettings() != null) {
            this.cacheManager.updateAdList(adList, groupConfig, adConfig.getPlacementSettings(), this.host.getAdPolicy().getGroupHashMap());
        }
    }

    private void refreshAdSourceConfig() {
        this.cacheManager.updateAdSourceConfig(this.host.getAdPolicy().getAdSourceConfig());
    }

    @Override
    public void onEvent(Bundle arg) {
        // After shutdown every event is ignored, including session events.
        if (!this.enabled) {
            return;
        }

        // The type travels in the bundle as an ordinal of EventType.
        EventDispatcher.EventType dataType = EventDispatcher.EventType.values()[arg.getInt("type")];

        switch(dataType) {
            case SESSION_START:
                this.onSessionStart();
                break;
            case SESSION_END:
                this.onSessionEnd();
                break;
            case DATA_ADLIST_CHANGED:
            case DATA_PH_CFG_CHANGED:
            case DATA_SERVING_CFG_CHANGED:
                this.refreshAdList();
                break;
            case DATA_AD_SOURCE_CONFIG_CHANGED:
                this.refreshAdSourceConfig();
                break;
            // Disabling first means the deferred requests flushed next fail with 8 in
            // dispatchRequest; failAll then fails every parked holder with 7.
            case SDK_SHUT_DOWN:
                this.enabled = false;
                this.dispatchPending();
                this.failAll(7);
                break;

            case CONFIG_UPDATE_FINISH:
                // Runs deferred requests now that configuration has been updated.
                this.dispatchPending();
                break;

            case PRELOAD:
                this.handlePreload(arg);
                break;
        }
    }

    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        return Arrays.asList(this.observedEvents);
    }

    /**
     * A callback to notify the result of a request: an error code or the ready campaign.
     */
    public interface RequestCallback {
        public void onError(int error);
        public void onCampaignReady(Ad2 campaign);
    }

    private Context getContext() {
        return this.host != null ? this.host.getContext() : null;
    }

    /**
     * Schedules a recheck for a served campaign. CPD and CPH are skipped, since their fan-out
     * serves go to every holder at once; the timeout defaults to 15000 ms when the placement or
     * AdConfig is unknown, and a configured 0 disables it.
     */
    private void scheduleTimeout(String placementName, Ad2 campaign) {
        // Looked up before the guard below, so it runs even when no timeout is scheduled.
        PlacementGroup placement = I2WApi.getInstance(this.getContext()).getAdCampaign(placementName);

        if (this.listener == null || this.sdk == null) {
            return;
        }

        BillingType type = campaign.getBillingType();
        if (type == BillingType.CPD || type == BillingType.CPH) {
            return;
        }

        long timeout = 15000;
        if (placement != null && this.sdk.getAdConfig() != null) {
            timeout = this.sdk.getAdConfig().getTimeout(placement.getName());
        }

        if (timeout == 0) {
            return;
        }

        long expiredAt = this.deadlineFrom(timeout);
        this.listener.schedule(this.campaignTimeoutHandler(campaign, expiredAt));
    }

    /**
     * Copies the campaign with the timing settings of the placement looked up by group name.
     */
    private Ad2 resolveCampaign (String groupName, Ad2 campaign) {
        PlacementGroup placement =
                I2WApi.getInstance(this.getContext()).getAdCampaign(groupName);

        return this.copyCampaign(placement, campaign);
    }

    /**
     * Deep-copies the campaign through a JSON round-trip, writing the placement's dismiss time
     * into effect_setting for non-VPAID formats whose type matches a timing target. Returns null
     * only for a null or non-servable campaign; on any copy error it returns the original.
     */
    private Ad2 copyCampaign(PlacementGroup placement, Ad2 campaign) {
        if (campaign == null) {
            return null;
        }

        Ad2 copy = null;
        // Locking the campaign keeps the servable check and the copy consistent with other code
        // that locks the same campaign.
        synchronized(campaign) {
            if (!campaign.isServable()) {
                return null;
            }

            // The copy's created time is wall-clock time, unlike the SDK clock used elsewhere.
            long now = System.currentTimeMillis();
            try {
                JSONObject obj = new JSONObject(campaign.getJson().toString());

                if (!AdFormat.isVpaid(campaign.getFormat()) && placement != null) {
                    AdConfig2 adConfig = I2WApi.getInstance(this.getContext()).getAdConfig();
                    if (adConfig != null) {
                        AdTimingConfig timingConfig = adConfig.getTimingConfig(placement.getName());

                        if (timingConfig != null) {
                            long dismissTime = timingConfig.getDismissTime();
                            String[] applyTo = timingConfig.getTargets();
                            boolean isVideo = AdFormat.isVideo(campaign.getFormat());
                            for (String target : applyTo) {
                                // The first matching target wins. Example: targets ["IMAGE"] and
                                // an image campaign write the dismiss time; the same targets and a
                                // video campaign leave the copy unchanged.
                                if ((target.equals("VIDEO") && isVideo) || (target.equals("IMAGE") && !isVideo)) {
                                    try {
                                        // If effect_setting is absent the exception is swallowed
                                        // and the copy is made without the dismiss time.
                                        obj.optJSONObject("effect_setting").put(PropertyKey.DISMISS_TIME.toString().toLowerCase(), dismissTime);
                                    } catch (Exception e) {
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                copy = Ad2.fromJson(obj);
                copy.setCreatedTime(now);
                copy.setSource(campaign.getSource());
                copy.setTracking(campaign.getTracking());
                if (!campaign.isReusable()) {
                    campaign.setReusable(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Any failure above falls back to serving the original campaign object.
            if (copy == null) {
                copy = campaign;
            }
        }

        return copy;
    }

    /**
     * The first argument is used as a campaign id and removes that campaign; filePath only appears
     * in the debug log.
     */
    private void markNeedCreative(String requestName, String filePath) {
        if (SdkConfig.developBuild) {
            Logger.debug(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", requestName, filePath != null ? "name(" + filePath + ")" : ""));
        }
        removeCampaign(requestName);
    }

    /**
     * Removes the campaign from the host's reported list and from the ad policy; an unknown id
     * does nothing.
     */
    private void removeCampaign(String ad2Id) {

        if(this.sdk != null) {
            Ad2 adToDelete = this.host.getAdPolicy().findAd(ad2Id);

            if(adToDelete != null) {
                this.host.removeReported(adToDelete);

                this.host.getAdPolicy().removeAd(adToDelete);
            }
        }
    }

    /**
     * Ignored after shutdown, so no new timeouts can be scheduled on the old scheduler.
     */
    public void setListener(TaskScheduler listener) {
        if (!this.enabled) {
            return;
        }

        this.listener = listener;
    }

    public void setScheduler(TaskScheduler scheduler) {
        if (!this.enabled) {
            return;
        }

        this.scheduler = scheduler;
    }

    /**
     * Timeout for a parked request: when now reaches the deadline, reset retries the holders named
     * id in group name.
     */
    private Expirable timeoutHandler(String name, String id, long finalExpiredAt) {

        return new Expirable() {
            @Override
            public boolean isExpired(long now) {
                return now - this.getTimestamp() >= 0;
            }

            @Override
            public void reset() {
                AdRequestManager.this.resumeGroupHolders(name, this.getKey());
            }

            @Override
            public long getTimestamp() {
                return finalExpiredAt;
            }

            @Override
            public String getKey() {
                return id;
            }
        };
    }

    /**
     * Timeout for a served campaign: on reset it looks the ad up again by id, removes it if its
     * media are no longer fully cached, and otherwise offers it to waiting holders through
     * serveCampaign.
     */
    private Expirable campaignTimeoutHandler(Ad2 campaign, long finalExpiredAt) {

        return new Expirable() {
            @Override
            public boolean isExpired(long now) {
                return now - this.getTimestamp() >= 0;
            }

            @Override
            public void reset() {
                Ad2 adToVerify = AdRequestManager.this.host.getAdPolicy().findAd(campaign.getCampaignId());

                // The ad may have been removed from the policy since it was served; then nothing
                // is done.
                if (adToVerify == null) {
                    return;
                }

                if (!MediaCacheUtil.isFullyCached(AdRequestManager.this.getContext(), adToVerify.getAssets())) {
                    AdRequestManager.this.markNeedCreative(adToVerify.getCampaignId(), null);
                } else {

                    AdRequestManager.this.serveCampaign(adToVerify);
                }
            }

            @Override
            public long getTimestamp() {
                return finalExpiredAt;
            }

            @Override
            public String getKey() {
                return campaign.getCampaignId();
            }
        };
    }

    /**
     * Retries every parked holder whose name matches id once its timeout fires. Matches are
     * collected first so the list is not changed while it is iterated. Sink handles not yet done
     * are dispatched again with no delay and fromServing and fromScheduler set, so they cannot
     * park again; done handles, such as preload handles, are only removed.
     */
    private void resumeGroupHolders(String groupName, String id) {

        if (this.groups == null) {
            return;
        }

        synchronized (this.groups) {
            ExpiringItemList holders = this.groups.get(groupName);
            if (holders == null) {
                return;
            }

            List<RequestContext> finishedEntries = new ArrayList();

            for (RequestContext request : holders.getItems()) {
                if (request.getName().equals(id)) {
                    finishedEntries.add(request);
                }
            }

            for (final RequestContext request : finishedEntries) {
                if (request.getValue() instanceof AdItemSink && !request.isDone()) {
                    final AdItemSink sink = (AdItemSink) request.getValue();

                    // Runs while holding the map lock; the lock is reentrant, so dispatchRequest
                    // can take it again.
                    this.dispatchRequest(
                            id,
                            request.getLabel(),
                            request.getWidth(),
                            new AdItemSink() {
                                @Override
                                public void onItem(Object result, int code) {
                                    if (sink != null) {
                                        // A plain miss is reported to the waiting sink as 9,
                                        // meaning the wait ran out.
                                        if (code == 2) {
                                            sink.onItem(result, 9);
                                        } else {
                                            sink.onItem(result, code);
                                        }
                                    }
                                }

                                @Override
                                public void putAd(String info, Ad2 item) {
                                    // The original sink gets the campaign only after its bitmaps
                                    // load; a failed load removes the campaign and reports the
                                    // error with the campaign as result.
                                    new ServeTask(info, item,
                                            new ServeCallback() {
                                                @Override
                                                public void onCampaignServed(String requestName, Ad2 campaign, InternalRequestInfo requestInfo) {
                                                    if (sink != null) {
                                                        sink.putAd(requestName, campaign);
                                                    }
                                                }

                                                @Override
                                                public void onFailed(Ad2 campaign, int error) {
                                                    AdRequestManager.this.removeCampaign(campaign.getCampaignId());
                                                    if (sink != null) {
                                                        sink.onItem(campaign, error);
                                                    }
                                                }
                                            },
                                            request.getRequestInfo());
                                }
                            },
                            request.getResponse(), 0,request.getRequestInfo(), true,true);
                }
                // Every matched entry is removed, whether it was retried or not.
                holders.remove(request);
            }

            if (holders.size() == 0) {
                // Empty groups are dropped from the map.
                this.groups.remove(groupName);
            }
        }
    }

    private void dispatchPending() {

        if (this.scheduler == null) {
            return;
        }

        // Makes the scheduler run its pending Expirables, which dispatch the deferred requests.
        this.scheduler.flush();
    }

    /**
     * Fails every parked holder with the given code and empties the map; each list is copied first
     * so removal does not disturb the iteration.
     */
    private void failAll(int errorCode) {

        if (this.groups == null) {
            return;
        }

        synchronized (this.groups) {
            for (String groupName : this.groups.keySet()) {
                ExpiringItemList holders = this.groups.get(groupName);
                if (holders == null) {
                    continue;
                }

                List<RequestContext> allRequests = new ArrayList();

                for (RequestContext request : holders.getItems()) {
                    allRequests.add(request);
                }

                for (RequestContext request : allRequests) {
                    if (request.getValue() instanceof AdItemSink) {
                        ((AdItemSink) request.getValue()).onItem(null, errorCode);
                    }
                    holders.remove(request);
                }
            }

            this.groups.clear();
        }
    }

    @Override
    public Map< String, ExpiringItemList > getPlacementMap() {
        // Returns the live map, so callers must lock on it as this class does.
        return this.groups;
    }

    /**
     * Builds one entry per non-empty group: the earliest start time, the label of the handle that
     * started first, and the largest height. Example: heights -1 and 3 give position 3; if all are
     * -1 the position stays 0.
     */
    @Override
    public ArrayList<QueueEntry> getAdBreaks() {
        ArrayList<QueueEntry> breaks = new ArrayList();

        if (this.groups == null) {
            return breaks;
        }

        synchronized (this.groups) {
            for (String group : this.groups.keySet()) {
                ExpiringItemList holders = this.groups.get(group);
                List<RequestContext> adBreakList = holders.getItems();
                if (adBreakList != null && adBreakList.size() > 0) {
                    long deadline = Long.MAX_VALUE;
                    int maxHeight = 0;
                    QueueEntry entry = new QueueEntry();
                    entry.setLabel(group);
                    for (RequestContext handle : adBreakList) {
                        if (handle.getStartTime() < deadline) {
                            deadline = handle.getStartTime();
                            entry.setSource(handle.getLabel());
                        }

                        maxHeight = handle.getHeight() > maxHeight ? handle.getHeight() : maxHeight;
                    }
                    entry.setActivatedAt(deadline);
                    entry.setPosition(maxHeight);

                    breaks.add(entry);
                }
            }
        }

        return breaks;
    }

    /**
     * Starts at 2, the plain miss code, so a request whose sink never ran reads as a miss.
     */
    public static class ServeState {
        public int state = 2;
    }

    /**
     * Starts preloading the placements in the bundle. While paused with a scheduler, the work
     * waits in the scheduler against a 60 s deadline keyed by the start time; otherwise it starts
     * at once with the full 60 s window.
     */
    private void handlePreload(Bundle arg) {

        final InternalRequestInfo[] requestInfos = (InternalRequestInfo[]) arg.getParcelableArray("request_info");
        final int isInternal = arg.getInt("is_internal");
        if (this.host.isPaused() && this.scheduler != null) {

            long maxDelay = 60 * 1000;
            final long start = SystemClock.elapsedRealtime();
            final long deadline = this.deadlineFrom(maxDelay);

            Expirable exp = new Expirable() {
                @Override
                public boolean isExpired(long now) {
                    return now - this.getTimestamp() >= 0;
                }

                @Override
                public void reset() {
                    // Remaining part of the 60 s window, floored at 0 when the wait outlasted it.
                    long delay = 60 * 1000 - (SystemClock.elapsedRealtime() - start);
                    if (delay < 0) {
                        delay = 0;
                    }
                    AdRequestManager.this.preloadPlacements(requestInfos, delay, isInternal);

                }

                @Override
                public long getTimestamp() {
                    return deadline;
                }

                @Override
                public String getKey() {
                    return start + "";
                }
            };
            this.scheduler.schedule(exp);

            this.host.onResume();
        } else {
            this.preloadPlacements(requestInfos, 60 * 1000, isInternal);
        }
    }

    /**
     * Queues a preload holder for each request info with a non-empty placement, then posts
     * PRELOAD_PROCESS with all the infos, whatever each preload did.
     */
    private void preloadPlacements(InternalRequestInfo[] requestInfos, long delay, int isInternal) {
        for (int i = 0; i < requestInfos.length; ++i) {
            String groupName = requestInfos[i].getPlacement();
            if (groupName != null && !groupName.equals("")) {
                // Preload results are only logged.
                AdItemSink callback = new AdItemSink() {
                    @Override
                    public void onItem(Object handle, int error) {
                        Logger.debug("Preload failed - error [%d]", error);
                    }

                    @Override
                    public void putAd(String label, Ad2 response) {
                        Logger.debug("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]",
                                label, response.getAdId(), response.getCampaignId(), response.getUnitId());
                    }
                };

                this.preloadPlacement(groupName, requestInfos[i].getPreloadCount(), callback, delay);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.PRELOAD_PROCESS.ordinal());
        bundle.putParcelableArray("request_info", requestInfos);
        bundle.putInt("is_internal", isInternal);
        this.host.onEvent(bundle);
    }

    /**
     * Runs the same gates and codes as dispatchRequest but never queries the cache; when all pass
     * it always parks a handle named "preload_" plus the group name, so a later serveCampaign can
     * fill it.
     */
    private void preloadPlacement(String groupName, int preloadCount, AdItemSink callback, long delayMillis) {
        if (!this.enabled) {
            callback.onItem(null, 8);

            return;
        }

        if (this.sdk.getAdConfig() == null) {
            callback.onItem(null, 12);
            return;
        }

        if (!this.sdk.getAdConfig().isEnabled()) {
            callback.onItem(null, 11);
            return;
        }

        if (!this.sdk.isReady()) {
            callback.onItem(null, 4);
            return;
        }

        if (this.sdk.getGroupConfig() == null) {
            callback.onItem(null, 5);
            return;
        }

        PlacementGroup group = this.sdk.getGroupByPlacement(groupName);
        if (group == null || group.getName() == null) {
            callback.onItem(null, 6);
            return;
        }

        if (!StorageManager.isRuleMet(this.getContext(), this.sdk.getAdConfig().getStorageRule()) && this.cacheManager.isCapped(group.getName())) {
            callback.onItem(null, 13);
            return;
        }

        synchronized(this.groups) {
            String internalGroupName = group.getName();

            if (!this.groups.containsKey(internalGroupName)) {
                this.groups.put(internalGroupName, new ExpiringItemList());
            }

            long now = this.deadlineFrom(delayMillis);
            ExpiringItemList holders = this.groups.get(internalGroupName);

            RequestContext handle = new RequestContext();
            handle.setName("preload_" + groupName);
            handle.setValue(callback);
            handle.setLabel(groupName);
            // Height holds the preload count rather than -1, so serveCampaign schedules no
            // campaign timeout when it serves this handle.
            handle.setHeight(preloadCount);
            // Done is true, so when its timeout fires resumeGroupHolders only removes the handle,
            // without calling its callback.
            handle.setDone(true);
            handle.setEndTime(now);

            holders.add(handle);

            if (this.listener != null) {
                this.listener.schedule(this.timeoutHandler(internalGroupName, handle.getName(), now));
            }
        }
    }

    /**
     * Delegates to the cache's pick with the current clock, profile, session count and targeting;
     * AdConfig must be loaded, since its fetch settings are read here.
     */
    public TransferCounter pickAd(String groupName, AdFilter response) {

        return this.cacheManager.pick(groupName, this.sdk.getClock().now(), this.sdk.getProfile(), this.host.getSessionCount(), this.sdk.getAdConfig().getFetchUtils(), response, this.sdk.getGuids(), this.sdk.getTargeting());
    }
}
