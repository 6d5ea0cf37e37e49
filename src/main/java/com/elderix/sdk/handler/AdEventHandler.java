/*
 * Handles ad-side messages from the event hub: it decodes each message's type, forwards request,
 * event, video-view and fetch data to the event tracker, and runs any attached trigger response.
 * Impressions and clicks are also recorded with the ad policy, and an impression sets off an
 * internal preload of its placement. Ad requests are counted per placement group in memory and
 * handed to the campaign manager in one batch a minute after the first one is counted. Remove
 * messages are merged into one config flush ten seconds later.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.event.EventBundles;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.triggerresponse.JsonParams;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdEventHandler implements EventHub.MessageHandler {
    /**
     * One minute; the counts gathered in that window are reported together.
     */
    private final long FLUSH_INTERVAL_MS = 60 * 1000;
    /**
     * Ten seconds; repeated remove messages within this delay share one config flush.
     */
    private final long REMOVE_DELAY_MS = 10 * 1000;

    private EventHub service = null;
    private com.elderix.sdk.listener.AdContext adManager = null;
    private com.elderix.sdk.layout.AdContext campaignManager = null;
    /**
     * Maps group name to the count since the last flush. Each flush replaces it with a new map
     * rather than clearing it, and it is only touched under the lock on this object.
     */
    private Map<String, Integer> impressionCounts = null;
    /**
     * Caches placement to group name; placements without a group are not stored and are looked up
     * again on each call.
     */
    private Map<String, String> placementGroups = null;
    /**
     * Each of these two flags is set while its delayed task is pending and is cleared by that task
     * when it runs.
     */
    private boolean removeScheduled = false;
    private boolean flushScheduled = false;

    private Object lock = null;
    private ConcurrentHashMap<String, Boolean> pendingRequests = null;

    public AdEventHandler(EventHub service, com.elderix.sdk.layout.AdContext campaignManager, com.elderix.sdk.listener.AdContext adManager) {
        this.service = service;
        this.campaignManager = campaignManager;
        this.adManager = adManager;
        this.impressionCounts = new HashMap<>();
        this.placementGroups = new HashMap<>();

        this.lock = new Object();
        this.pendingRequests = new ConcurrentHashMap<>();
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // Once the hub is shut down, every message is dropped without being handled.
            if (!this.service.isShutDown()) {
                Bundle data = message.getData();
                // The "type" int is an EventDispatcher.EventType ordinal; an out-of-range value
                // throws and is reported like any other failure.
                EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[data.getInt("type")];

                switch (eventType) {
                    case AD_REQUEST:
                        onAdRequest(data);
                        break;
                    case AD_EVENT:
                        onAdEvent(data);
                        break;
                    case VIDEO_VIEW:
                        onVideoView(data);
                        break;
                    case AD_REMOVE:
                        scheduleRemove(data);
                        break;
                    case AD_NETWORK_REQUEST:
                        onNetworkRequest(data);
                        break;
                    case AD_FLYING_REQUEST:
                        onFlyingRequest(data);
                        break;
                    case AD_FETCH:
                        onAdFetch(data);
                        break;
                    case APP_REQUEST:
                        onAppRequest(data);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.reportError(this.service.getDispatcher(), throwable);
        }
    }

    private void scheduleRemove(Bundle data) {
        if (this.removeScheduled) {
            return;
        }

        // Example: remove messages at 0 s and 3 s give one flush at 10 s; a message at 12 s
        // schedules a new flush at 22 s.
        this.removeScheduled = true;
        this.service.getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                service.getConfig().flush();
                removeScheduled = false;
            }
        }, REMOVE_DELAY_MS);
    }

    private void countImpression(String placement) {
        GroupConfig config = this.campaignManager.getGroupConfig();
        if (config != null) {
            // The group is resolved once per placement and then cached.
            if (!this.placementGroups.containsKey(placement)) {
                PlacementGroup group = config.getGroupByPlacement(placement);
                if (group != null) {
                    this.placementGroups.put(placement, group.getName());
                }
            }

            String groupName = this.placementGroups.get(placement);
            if (groupName != null) {
                // A missing group is first given 0, so the first count stored is 1.
                synchronized (this) {
                    if (!this.impressionCounts.containsKey(groupName)) {
                        this.impressionCounts.put(groupName, 0);
                    }
                    this.impressionCounts.put(groupName, this.impressionCounts.get(groupName) + 1);
                }
            }

            // The timer is armed whenever a group config exists, even if this placement maps to no
            // group.
            if (!this.flushScheduled) {
                this.flushScheduled = true;
                this.service.getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Integer> counts = null;
                        // The swap and every increment hold the same lock, so each count ends up
                        // either in the map being reported or in the new one.
                        synchronized (AdEventHandler.this) {
                            counts = impressionCounts;
                            impressionCounts = new HashMap<>();
                        }

                        // commit runs only when reportImpressions returns true; either way the
                        // flushed counts leave this handler. Example: three requests for
                        // placements in group A within the minute are reported as {A=3}.
                        if (campaignManager.reportImpressions(counts)) {
                            campaignManager.commit();
                        }
                        // Cleared after reporting, so the next count arms a fresh one-minute
                        // timer.
                        flushScheduled = false;
                    }
                }, FLUSH_INTERVAL_MS);
            }
        }
    }

    private void onAdRequest(Bundle data) {
        String placement = data.getString("placement");

        this.service.getEventTracker().recordAdRequest(
                placement,
                data.getString("token"),
                data.getInt("place"),
                data.getInt("result"),
                data.getLong("elapsed_time"),
                data.getInt("serial_no"),
                data.getString("app_session"),
                data.getLong("app_req_token"),
                data.getInt("seq_no"),
                data.getInt("ad_break_type"),
                data.getLong("ad_break_value"));

        // Each AD_REQUEST adds one to the count of the placement's group.
        countImpression(placement);
    }

    private void onAppRequest(Bundle data) {
        try {
            // Any exception from the tracker is logged, and the message is otherwise ignored.
            this.service.getEventTracker().sendAppRequest(
                    data.getString("placement"),
                    data.getLong("app_req_token"),
                    data.getString("ad_breaks"),
                    data.getLong("ctd"),
                    data.getInt("code")
            );
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onNetworkRequest(Bundle data) {
        // The "props" string must parse as a JSON object; without the key, only a log line is
        // written.
        if (data.containsKey("props")) {
            try {
                JSONObject props = new JSONObject(data.getString("props"));
                this.service.getEventTracker().sendAdRequest(props);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Error
            Logger.stripPackage("Ad network request send tracking error");
        }
    }

    private void onFlyingRequest(Bundle data) throws IOException {
        Parcelable[] requestList = data.getParcelableArray("request_info");
        // Every request info in the array is queued for fetching.
        this.service.getFetchQueue().enqueueAll((InternalRequestInfo[]) requestList);
    }

    /**
     * Returns false for the click-tracking, playback and error types listed, which keeps them out
     * of sendAdEvent and sendNetworkEvent. Every other type, such as IMPRESSION or CLICK, returns
     * true.
     */
    private boolean isReportable(EventType eventType) {
        switch (eventType) {
            case CLICK_TRACKING:

            case START:
            case FIRST_QUARTILE:
            case MIDPOINT:
            case THIRD_QUARTILE:
            case COMPLETE:

            case SKIP:
            case REWIND:
            case PROGRESS:
            case PAUSE:
            case RESUME:
            case AD_ERROR:
                return false;
            default:
                break;
        }
        return true;
    }

    private void onAdEvent(Bundle data) {
        // The "ad_event_type" int is an EventType ordinal.
        EventType eventType = EventType.values()[data.getInt("ad_event_type")];
        String campaignId = data.getString("campaign_id");
        String placement = data.getString("placement");
        String trackingSource = data.getString("tracking_source");

        TriggerResponse trigger = data.getParcelable("response");

        boolean canTracking = true;
        // A missing "can_tracking" key means tracking is on; when the key is present, only the
        // value 1 turns it on.
        if (data.containsKey("can_tracking")) {
            canTracking = data.getInt("can_tracking") == 1 ? true : false;
        }

        // The two sends are independent: a failure in the first is logged and the second is still
        // tried.
        if (canTracking && this.isReportable(eventType)) {
            try {
                this.service.getEventTracker().sendAdEvent(eventType, EventBundles.trackingParams(data));
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                if (!EventBundles.hasDetails(data)) {
                    this.service.getEventTracker().sendNetworkEvent(eventType, EventBundles.detailParams(data));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The policy recording and the trigger run below happen whether or not tracking is on.
        if (eventType == EventType.IMPRESSION) {
            this.service.getAdPolicy().recordImpression(campaignId);

            PlacementGroup pg = this.campaignManager.findPlacement(placement);
            // A fresh request for one ad of the same placement is dispatched as a PRELOAD message,
            // with is_internal set to 1, the key that SessionHandler.onPreload reads before it
            // sends a preload event.
            if (pg != null && this.service.isCampaignAllowed(pg)) {
                InternalRequestInfo ri = new InternalRequestInfo();
                ri.setPlacement(placement);
                ri.setPreloadCount(1);
                InternalRequestInfo[] rilist = new InternalRequestInfo[] {ri};

                Bundle msgData = new Bundle();

                msgData.putInt("type", EventDispatcher.EventType.PRELOAD.ordinal());
                msgData.putParcelableArray("request_info", rilist);
                msgData.putInt("is_internal", 1);

                this.service.getDispatcher().dispatch(msgData);
            }
        } else if (eventType == EventType.CLICK) {
            this.service.getAdPolicy().recordClick(campaignId);

            if (trigger != null) {
                String label = trigger.getLabel();

                if (trackingSource != null) {
                    // The override check needs a trigger response, a tracking source and a host;
                    // without any of them the trigger simply runs below.
                    Object host = this.service.getHost();
                    if (host != null) {
                        try {
                            JsonParams params = JsonParams.parse(trackingSource);
                            // The URL offered to the host is the trigger label, with its macros
                            // filled from the SDK config and the tracking-source params.
                            String key = TrackingUtils.replaceMacros(label, this.adManager.getSdkConfig(), params);

                            // The host may take over the click URL; then the trigger response is not run
                            Method shouldOverrideUrlLoading = host.getClass().getMethod("shouldOverrideUrlLoading", String.class);
                            if ((Boolean) shouldOverrideUrlLoading.invoke(host, key)) {
                                return;
                            }
                        } catch (Throwable throwable) {
                            // A failed lookup or call, for example on a host without
                            // shouldOverrideUrlLoading(String), is reported, and the trigger still
                            // runs.
                            ErrorReporter.reportError(this.service.getDispatcher(), throwable);
                        }
                    }
                }
            }
        }

        // Any event type that carries a response runs it, with the tracking-source params when
        // present; only an accepted click override skips this.
        if (trigger != null) {
            try {
                TriggerContext context = new TriggerContext(this.adManager);
                if (trackingSource != null) {
                    context.setParams(JsonParams.parse(trackingSource));
                }

                trigger.execute(context);
            } catch (Throwable throwable) {
                ErrorReporter.reportError(this.service.getDispatcher(), throwable);
            }
        }
    }

    private void onVideoView(Bundle data) {
        try {
            // Video views follow the same pattern as ad events, but with no reportable filter and
            // no tracking switch.
            this.service.getEventTracker().sendVideoViewAd(EventBundles.videoParams(data));
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (!EventBundles.hasDetails(data)) {
                this.service.getEventTracker().sendVideoViewNetwork(EventBundles.videoDetailParams(data));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        TriggerResponse trigger = data.getParcelable("response");
        String trackingSource = data.getString("tracking_source");

        // The trigger is handled as in onAdEvent, and it runs even if both sends failed.
        if (trigger != null) {
            try {
                TriggerContext context = new TriggerContext(this.adManager);
                if (trackingSource != null) {
                    context.setParams(JsonParams.parse(trackingSource));
                }
                trigger.execute(context);
            } catch (Throwable throwable) {
                ErrorReporter.reportError(this.service.getDispatcher(), throwable);
            }
        }
    }

    private void onAdFetch(Bundle data) {
        if (data.containsKey("props")) {
            try {
                JSONObject props = new JSONObject(data.getString("props"));
                // A "unit_id" of -1 sends an ad-level fetch; any other value, including 0 when the
                // key is missing, sends a network-level fetch.
                if (data.getInt("unit_id") == -1) {
                    this.service.getEventTracker().sendFetchAd(props);
                } else {
                    this.service.getEventTracker().sendFetchNetwork(props);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Error
            Logger.stripPackage("Tracking ad fetch error");
        }
    }

    public int getImpressionCount(String placement) {
        synchronized (this) {
            // Reads the current, not yet flushed counts under the same lock; an absent key gives
            // 0.
            return !this.impressionCounts.containsKey(placement) ? 0 : this.impressionCounts.get(placement);
        }
    }

    /**
     * Returns the one lock object created in the constructor.
     */
    public Object getLock() {
        return this.lock;
    }

    public ConcurrentHashMap<String, Boolean> getPendingRequests() {
        return this.pendingRequests;
    }
}
