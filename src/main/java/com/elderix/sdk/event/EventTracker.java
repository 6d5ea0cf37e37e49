/*
 * Builds analytics events as JSON, buffers them and hands them to a disk-backed queue for periodic
 * upload. Each public send method starts from createEvent or createCustomEvent, which stamp the
 * shared identity and config fields. It then adds its own parameters and passes the payload
 * through sendEvent to the synchronized enqueue. Until init creates the queue, events wait in
 * pendingEvents; after that, each enqueue arms a delayed flush on the Handler unless one is
 * already pending. That flush folds any ad-request batches into an event on the Handler thread,
 * then runs the upload on a single background thread, which clears the pending flag and may rearm
 * the timer for a retry.
 */
package com.elderix.sdk.event;

import android.os.Handler;
import android.util.SparseIntArray;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    private int schemaVersion = 28;
    private String appKey = null;
    private String userId = null;
    private String appSession = null;
    private int deviceType = 0;
    /**
     * Set when a delayed flush is posted and cleared by uploadTask, so further enqueues do not
     * post another flush until the upload runs.
     */
    private boolean flushScheduled = false;
    private boolean initialized = false;
    /**
     * Delay before a posted flush runs; init replaces it from config, and a negative value stops
     * scheduleFlush from posting at all.
     */
    private long flushIntervalMs = 60 * 1000;
    /**
     * Shortest duration, compared with the payload's duration field, that the two video-view
     * senders still report; the default is 3000.
     */
    private long minVideoDuration = 3000;
    private EventQueue queue = null;
    private ExecutorService executor = null;
    /**
     * Holds serialized events that arrive before init creates the queue; flushPending moves them
     * over once.
     */
    private List<String> pendingEvents = null;
    private Handler handler = null;
    private AdContext config = null;
    private boolean disabled = false;
    private boolean paused = false;
    /**
     * Fetched from the config on the first unpaused upload and then kept, so later config extras
     * are not passed to the queue.
     */
    private Map<String, String> extraInfo = null;
    /**
     * Ad-request results grouped by placement until flushRequestBatches turns them into one event
     * and clears the map.
     */
    private Map<String, RequestBatch> requestBatches = null;

    public EventTracker() {
        this.pendingEvents = new LinkedList<>();
        this.requestBatches = new HashMap<>();
    }

    /**
     * Identity fields and the disabled flag are refreshed on every call. The handler, queue,
     * executor and timing values are set only on the first call with a non-null cfg, and later
     * calls leave them as they are. Setting initialized before flushPending lets the buffered
     * events arm the first flush.
     */
    public void init(Handler handler, AdConfig2 cfg, File path, AdContext config, boolean disabled) {
        this.config = config;
        this.appKey = config.getAppId();
        this.userId = config.getUserId();
        this.appSession = config.getDeviceId();
        this.deviceType = config.getVersionCode();
        this.disabled = disabled;
        if (this.queue == null && cfg != null) {
            this.handler = handler;
            this.flushIntervalMs = cfg.getFlushInterval();
            this.minVideoDuration = cfg.getMinVideoDuration();
            this.queue = new EventQueue(path, cfg.getEventQueueConfig());
            this.executor = Executors.newSingleThreadExecutor();
            this.initialized = true;
            this.flushPending();
        }
    }

    /**
     * A payload whose toJson returns null is dropped without a log entry.
     */
    private void sendEvent(EventPayload payload) {
        JSONObject json = payload.toJson();
        if (json != null) {
            this.enqueue(json.toString());
        }
    }

    private synchronized void enqueue(String event) {
        // While disabled, events are discarded rather than buffered, so a later init with disabled
        // false does not send them.
        if (event != null && !this.disabled) {
            // Events arriving before init are kept until the queue exists
            if (this.queue == null) {
                this.pendingEvents.add(event);
            } else {
                try {
                    this.queue.addEvent(event);
                    // Each successful add arms the flush timer unless one is already pending.
                    this.scheduleFlush();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Called only from init right after the queue is built, so queue is non-null here. An event
     * that fails to add is logged and skipped, and the buffer is cleared afterwards either way.
     */
    private synchronized void flushPending() {
        if (this.pendingEvents.size() != 0) {
            Iterator iterator = this.pendingEvents.iterator();

            while(iterator.hasNext()) {
                String event = (String)iterator.next();

                try {
                    this.queue.addEvent(event);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            this.scheduleFlush();
            this.pendingEvents.clear();
        }
    }

    /**
     * The wire name is the lowercased enum name, for example VIDEO_VIEW becomes video_view. The
     * JSON config is attached only when config.isEnabled() is true; otherwise null is passed.
     */
    private EventPayload createEvent(EventType type, EventCategory cat) {
        return new EventPayload(this.appKey, this.schemaVersion, EventType.toWireName(type), this.config.getTimeoutSeconds(), this.config.getStartTime(), cat, this.userId, this.config.getMaxPreload(), this.config.getBlockedKeys(), this.appSession, this.deviceType, this.config.isEnabled(), this.config.isEnabled() ? this.config.getJsonConfig() : null, this.config.getCountry(), this.config.getSessionId());
    }

    /**
     * Stamps the same fields as createEvent, but the event name is the caller's string taken as
     * is.
     */
    private EventPayload createCustomEvent(String eventName, EventCategory cat) {
        return new EventPayload(this.appKey, this.schemaVersion, eventName, this.config.getTimeoutSeconds(), this.config.getStartTime(), cat, this.userId, this.config.getMaxPreload(), this.config.getBlockedKeys(), this.appSession, this.deviceType, this.config.isEnabled(), this.config.isEnabled() ? this.config.getJsonConfig() : null, this.config.getCountry(), this.config.getSessionId());
    }

    /**
     * As in every sender here, a JSONException from any put is logged and the whole event is
     * dropped.
     */
    public void sendBatteryStatus(String status, int chargePercentage, int remainSpace) {
        try {
            EventPayload payload = this.createEvent(EventType.BACKGROUND_FETCH, EventCategory.APP);
            payload.put(RequestParam.BATTERY_STATUS, status);
            payload.put(RequestParam.BATTERY_LEVEL, chargePercentage);
            payload.put(RequestParam.REMAINING_SPACE, remainSpace);
            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * A deviceType of -1 leaves the device level out of the payload. The parameter shadows the
     * field of the same name, so createEvent still stamps the field's value.
     */
    public void sendRegister(String osVersion, String deviceVendor, String deviceModel, String packageVersion, int sdkVersion, int deviceType, String operatorName) {
        try {
            EventPayload payload = this.createEvent(EventType.REGISTER, EventCategory.APP).put(RequestParam.OS_VERSION, osVersion).put(RequestParam.DEVICE_MODEL, deviceModel).put(RequestParam.MANUFACTURER, deviceVendor).put(RequestParam.APP_VERSION, packageVersion).put(RequestParam.SDK_VERSION, sdkVersion).put(RequestParam.CARRIER, operatorName);
            if (deviceType != -1) {
                payload.put(RequestParam.DEVICE_LEVEL, deviceType);
            }

            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the same fields as sendRegister under the UPGRADE event type.
     */
    public void sendUpgrade(String osVersion, String deviceVendor, String deviceModel, String packageVersion, int sdkVersion, int deviceType, String operatorName) {
        try {
            EventPayload payload = this.createEvent(EventType.UPGRADE, EventCategory.APP).put(RequestParam.OS_VERSION, osVersion).put(RequestParam.DEVICE_MODEL, deviceModel).put(RequestParam.MANUFACTURER, deviceVendor).put(RequestParam.APP_VERSION, packageVersion).put(RequestParam.SDK_VERSION, sdkVersion).put(RequestParam.CARRIER, operatorName);
            if (deviceType != -1) {
                payload.put(RequestParam.DEVICE_LEVEL, deviceType);
            }

            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * When latlng is non-null it must hold at least two entries, latitude then longitude; a null
     * array omits both fields.
     */
    public void sendOpen(double[] latlng, int deviceLevel) {
        try {
            EventPayload payload = this.createEvent(EventType.OPEN, EventCategory.APP);
            if (deviceLevel != -1) {
                payload.put(RequestParam.DEVICE_LEVEL, deviceLevel);
            }

            payload.put(RequestParam.NO_RETARGETING, this.config.isNetworkAvailable());
            if (latlng != null) {
                payload.put(RequestParam.LATITUDE, latlng[0]);
                payload.put(RequestParam.LONGITUDE, latlng[1]);
            }

            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendClose(int duration) {
        try {
            EventPayload payload = this.createEvent(EventType.CLOSE, EventCategory.APP).put(RequestParam.DURATION, duration);
            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The caller's JSON becomes the payload properties through setProps; this method and
     * sendAdEvent differ only in category.
     */
    public void sendNetworkEvent(EventType type, JSONObject json) {
        try {
            this.sendEvent(this.createEvent(type, EventCategory.NETWORK).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendAdEvent(EventType type, JSONObject json) {
        try {
            this.sendEvent(this.createEvent(type, EventCategory.AD).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendFetchNetwork(JSONObject json) {
        try {
            this.sendEvent(this.createEvent(EventType.FETCH, EventCategory.NETWORK).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendFetchAd(JSONObject json) {
        try {
            this.sendEvent(this.createEvent(EventType.FETCH, EventCategory.AD).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendRemove(int slotId, int viewCount, long localSize, String creativeId, int creativeVersion) {
        try {
            this.sendEvent(this.createEvent(EventType.REMOVE, EventCategory.AD).put(RequestParam.ITEM_ID, slotId).put(RequestParam.IMPRESSIONS, viewCount).put(RequestParam.TOTAL_FILE_SIZE, localSize).put(RequestParam.CREATIVE_ID, creativeId).put(RequestParam.AD_VERSION, creativeVersion));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void recordRemoved(int slotId, int viewCount, long localSize, int creative, int creativeVersion) {
        sendRemove(slotId, viewCount, localSize, String.valueOf(creative), creativeVersion);
    }

    public void sendRemoveNetwork(JSONObject json) {
        try {
            this.sendEvent(this.createEvent(EventType.REMOVE, EventCategory.NETWORK).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendVideoViewNetwork(JSONObject json) {
        // optInt yields 0 when the duration field is missing, so such views are dropped unless
        // minVideoDuration is 0 or below. With the default 3000, a duration of 2500 is dropped and
        // 3000 is sent.
        if (json.optInt(RequestParam.getParamName(RequestParam.DURATION)) >= this.minVideoDuration) {
            try {
                this.sendEvent(this.createEvent(EventType.VIDEO_VIEW, EventCategory.NETWORK).setProps(json));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

    }

    public void sendVideoViewAd(JSONObject json) {
        if (json.optInt(RequestParam.getParamName(RequestParam.DURATION)) >= this.minVideoDuration) {
            try {
                this.sendEvent(this.createEvent(EventType.VIDEO_VIEW, EventCategory.AD).setProps(json));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Uses createCustomEvent, so the given name is sent in place of an enum wire name.
     */
    public void sendCustomEvent(String eventName, JSONObject json) {
        try {
            this.sendEvent(this.createCustomEvent(eventName, EventCategory.CUSTOM).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void sendAdRequest(JSONObject json) {
        try {
            this.sendEvent(this.createEvent(EventType.AD_REQUEST, EventCategory.NETWORK).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Adds one request to its placement's batch and then flushes all batches at once, so each call
     * normally produces its own AD_REQUEST event carrying just this request. The arguments reach
     * RequestBatch.add by position: failBlockReason lands in the batch's serialNo and seqNo in its
     * seqNo.
     */
    public void recordAdRequest(String placement, String host, int method, int responseCode, long networkMs, int failBlockReason, String appSess, long appReqToken, int seqNo, int adBreakType, long adBreakValue) {
        RequestBatch batch = this.requestBatches.get(placement);
        if (batch == null) {
            this.requestBatches.put(placement, new RequestBatch());
            batch = this.requestBatches.get(placement);
        }

        batch.add(method, host, responseCode, networkMs, failBlockReason, appSess, appReqToken, seqNo, adBreakType, adBreakValue);
        this.flushRequestBatches();
        this.scheduleFlush();
    }

    /**
     * json must be a JSON array string; if parsing fails, the JSONException is logged and nothing
     * is sent. A contentTotalDuration below 0 leaves that field out.
     */
    public void sendAppRequest(String placement, long appReqToken, String json, long contentTotalDuration, int code) {
        try {
            EventPayload payload = this.createEvent(EventType.APP_REQUEST, EventCategory.ADREQ).put(RequestParam.PLACEMENT, placement).put(RequestParam.APP_REQ_TOKEN, appReqToken).put(RequestParam.AD_BREAKS, new JSONArray(json)).put(RequestParam.CODE, code);
            if (contentTotalDuration > -1L) {
                payload.put(RequestParam.CONTENT_TOTAL_DURATION, contentTotalDuration);
            }

            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the pause and arms a flush, so events queued while paused go out on the next timer
     * tick.
     */
    public void resume() {
        this.paused = false;
        this.scheduleFlush();
    }

    /**
     * Only stops uploadTask from uploading; events are still queued and the timer still runs.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * One payload object is reused: each pass overwrites placement and count and then sends.
     * sendEvent serializes the payload at once, so each queued event carries that pass's values.
     * An empty array sends nothing.
     */
    public void sendPreload(InternalRequestInfo[] reqArray) {
        try {
            EventPayload payload = this.createEvent(EventType.PRELOAD, EventCategory.ADREQ);

            for(int i = 0; i < reqArray.length; ++i) {
                String placement = reqArray[i].getPlacement();
                payload.put(RequestParam.PLACEMENT, placement);
                payload.put(RequestParam.COUNT, reqArray[i].getPreloadCount());
                this.sendEvent(payload);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

    }

    /**
     * devInfo becomes the stack array in its list order.
     */
    public void sendError(String message, String detailMessage, List<String> devInfo) {
        try {
            this.sendEvent(this.createEvent(EventType.ERROR, EventCategory.APP).put(RequestParam.ERROR_REASON, message).put(RequestParam.ERROR_MESSAGE, detailMessage).put(RequestParam.ERROR_STACK, new JSONArray(devInfo)));
        } catch (JSONException e) {
            Logger.logException(e);
        }

    }

    public void sendTraffic(JSONObject json) {
        try {
            this.sendEvent(this.createEvent(EventType.TRAFFIC, EventCategory.APP).setProps(json));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Merges all batches into one AD_REQUEST event with per-placement requests and results
     * objects. org.json drops a key put with a null value, so a placement whose batch converts to
     * null is absent from that object. The map is cleared only after the loop, so an exception
     * inside the loop keeps the batches for the next call.
     */
    private void flushRequestBatches() {
        int adBreakType = 0;
        long adBreakValue = 0L;
        if (this.requestBatches.size() != 0) {
            try {
                JSONObject requests = new JSONObject();
                JSONObject results = new JSONObject();
                long elapsedTime = 0L;
                int serialNo = -1;
                String appSession = null;
                long appReqToken = 0L;
                int seqNo = 0;

                // Scalar fields keep the values of the last batch iterated
                RequestBatch batch;
                // The loop's update clause assigns adBreakType after each body, so it too ends
                // with the last batch's value; HashMap order is unspecified, so which placement
                // comes last is not fixed.
                for(Iterator iterator = this.requestBatches.keySet().iterator(); iterator.hasNext(); adBreakType = batch.getAdBreakType()) {
                    String placement = (String)iterator.next();
                    batch = this.requestBatches.get(placement);
                    requests.put(placement, batch.toRequestsJson());
                    results.put(placement, batch.toResultsJson());
                    elapsedTime = batch.getElapsedTime();
                    serialNo = batch.getSerialNo();
                    appSession = batch.getAppSession();
                    appReqToken = batch.getAppReqToken();
                    seqNo = batch.getSeqNo();
                    adBreakValue = batch.getAdBreakValue();
                }

                this.requestBatches.clear();
                EventPayload payload = this.createEvent(EventType.AD_REQUEST, EventCategory.ADREQ).put(RequestParam.REQUESTS, requests).put(RequestParam.RESULTS, results).put(RequestParam.ELAPSED_TIME, elapsedTime).put(RequestParam.SERIAL_NO, serialNo).put(RequestParam.APP_SESSION, appSession).put(RequestParam.APP_REQ_TOKEN, appReqToken).put(RequestParam.SEQ_NO, seqNo).put(RequestParam.AD_BREAK_TYPE, adBreakType);
                // A negative adBreakValue omits the field; zero is still sent.
                if (adBreakValue > -1L) {
                    payload.put(RequestParam.AD_BREAK_VALUE, adBreakValue);
                }

                this.sendEvent(payload);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Posts scheduledFlush only after init, when no flush is pending and the interval is
     * non-negative. Otherwise the call does nothing and events wait for a later trigger.
     */
    private void scheduleFlush() {
        if (this.initialized && !this.flushScheduled && this.handler != null && this.scheduledFlush != null) {
            if (this.flushIntervalMs >= 0L) {
                this.flushScheduled = true;
                this.handler.postDelayed(this.scheduledFlush, this.flushIntervalMs);
            }
        }
    }

    /**
     * Runs on the Handler's thread. It folds pending batches into an event first so they join this
     * upload, then hands the upload to the single background thread.
     */
    private Runnable scheduledFlush = new Runnable() {
        public void run() {
            try {
                flushRequestBatches();
                executor.execute(uploadTask);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };
    private Runnable uploadTask = new Runnable() {
        public void run() {
            boolean retryNeeded = false;

            try {
                // Clearing the flag first lets events enqueued during the upload arm the next
                // flush.
                flushScheduled = false;
                if (!paused) {
                    if (extraInfo == null) {
                        extraInfo = config.getExtras();
                        queue.setExtraInfo(extraInfo);
                    }

                    // The upload's result decides whether a retry is armed below.
                    retryNeeded = queue.upload();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                // The timer is rearmed only when config.getRetryCount() is exactly 1 and the
                // upload asked for a retry. With any other count, queued events wait for the next
                // enqueue or resume.
                if (config.getRetryCount() == 1 && retryNeeded) {
                    scheduleFlush();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };

    /**
     * Accumulates one placement's requests: hosts grouped by method, counts per response code, and
     * the scalar fields of the last request added.
     */
    private class RequestBatch {
        private Map<Integer, JSONArray> requestsByType = null;
        private SparseIntArray resultCounts = null;
        private long elapsedTime = 0L;
        private int serialNo = -1;
        private String appSessionId = null;
        private long appReqToken = 0L;
        private int seqNo = 0;
        private int adBreakType = 0;
        private long adBreakValue = 0L;

        public RequestBatch() {
            // TreeMap iterates methods in ascending order when toRequestsJson builds its object.
            this.requestsByType = new TreeMap<>();
            this.resultCounts = new SparseIntArray();
        }

        public void add(int method, String host, int responseCode, long networkMs, int seqNo, String session, long appReqToken, int batchNo, int type, long value) {
            JSONArray array = this.requestsByType.get(method);
            if (array == null) {
                array = new JSONArray();
                this.requestsByType.put(method, array);
            }

            array.put(host);
            this.elapsedTime = networkMs;
            this.serialNo = seqNo;
            this.appSessionId = session;
            this.appReqToken = appReqToken;
            this.seqNo = batchNo;
            this.adBreakType = type;
            this.adBreakValue = value;
            // SparseIntArray.get returns 0 for an absent key, so the first response with a code
            // stores 1; codes 200, 200 and 404 give 200 a count of 2 and 404 a count of 1.
            this.resultCounts.put(responseCode, this.resultCounts.get(responseCode) + 1);
        }

        /**
         * Returns null when no requests are stored or a put fails; otherwise each method number,
         * as a string, maps to its array of hosts.
         */
        public JSONObject toRequestsJson() {
            JSONObject json = null;
            if (this.requestsByType.size() > 0) {
                try {
                    json = new JSONObject();
                    Iterator iterator = this.requestsByType.keySet().iterator();

                    while(iterator.hasNext()) {
                        Integer method = (Integer)iterator.next();
                        json.put(String.valueOf(method), this.requestsByType.get(method));
                    }
                } catch (Exception exception) {
                    json = null;
                }
            }

            return json;
        }

        /**
         * Returns null when empty or on failure; otherwise each response code, as a string, maps
         * to its count.
         */
        public JSONObject toResultsJson() {
            JSONObject json = null;
            if (this.resultCounts.size() > 0) {
                try {
                    json = new JSONObject();

                    for(int i = 0; i < this.resultCounts.size(); ++i) {
                        int key = this.resultCounts.keyAt(i);
                        json.put(String.valueOf(key), this.resultCounts.valueAt(i));
                    }
                } catch (Exception ex) {
                    json = null;
                }
            }

            return json;
        }

        public long getElapsedTime() {
            return this.elapsedTime;
        }

        public int getSerialNo() {
            return this.serialNo;
        }

        public String getAppSession() {
            return this.appSessionId;
        }

        public long getAppReqToken() {
            return this.appReqToken;
        }

        public int getSeqNo() {
            return this.seqNo;
        }

        public int getAdBreakType() {
            return this.adBreakType;
        }

        public long getAdBreakValue() {
            return this.adBreakValue;
        }
    }
}
