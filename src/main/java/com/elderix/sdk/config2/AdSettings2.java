/*
 * Holds the settings for one ad as plain fields: scheduling numbers, counters, identifiers,
 * targeting objects and JSON payloads. Each field is read and written through accessors without
 * any checks. Values are stored exactly as passed, so negative counts, a zero weight or an end
 * time before the start time are all accepted. Reference fields stay null and numbers stay zero
 * until they are set. clone returns a field-by-field copy, so scalar values can be changed on one
 * copy without affecting the other.
 */
package com.elderix.sdk.config2;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.Ad2.AudienceTargeting;
import com.elderix.sdk.model.Ad2.ImpressionSetting;

import org.json.JSONObject;

public class AdSettings2 implements Cloneable {
    private int priority;

    private double weight;

    /**
     * Plain integers with no range or default beyond zero, and nothing in this class reads them
     * together.
     */
    private int timeout;
    private int retryCount;
    private int refreshInterval;
    /**
     * The time fields are longs that start at 0. Nothing here compares them, so ordering between
     * start, end, last show, wake-up and guard times is up to the callers.
     */
    private long startTime;
    private long endTime;
    private long lastShowTime;
    /**
     * ratio, threshold and globalFillRate are doubles that are stored without any check that they
     * lie in a range such as 0 to 1.
     */
    private double ratio;
    private double threshold;
    private boolean enabled;
    private boolean cached;
    private String title;
    private String sessionId;
    /**
     * Kept by reference. setTags stores the caller's array and getTags returns that same array, so
     * changing an element is seen by every holder and by every clone.
     */
    private String[] tags;
    /**
     * Shared by reference like tags, so later puts on the caller's object show through getExtra.
     */
    private JSONObject extra;
    private Ad2.Format format;
    private Ad2.FrequencyCapKeys layout;
    private long wakeUpTime;
    /**
     * The two counters are independent: setting one does not change the other, and nothing keeps
     * responses at or below requests.
     */
    private int requestCount;
    private int responseCount;
    private int unitId;
    private int providerId;
    /**
     * Stored by reference, like tags.
     */
    private String[] placementGroups;
    private String type;
    private String pkey;
    private JSONObject props;
    private boolean hasVideo;
    private boolean dynamicPrice;
    private long guardTime;
    private double globalFillRate;
    /**
     * Nested Ad2 types stored by reference. A clone shares the same instances.
     */
    private AudienceTargeting audienceTargeting;
    private int layer;
    private ImpressionSetting impressionSetting;

    /**
     * Object.clone copies each field in turn. Primitives and strings end up independent, while
     * arrays, JSON objects, the Ad2 enums and the targeting and impression objects are shared
     * between the original and the copy. The class implements Cloneable, so the call succeeds.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSessionId(String sessionId) { this.sessionId = sessionId;}

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public Ad2.Format getFormat() {
        return format;
    }

    public void setFormat(Ad2.Format format) {
        this.format = format;
    }

    public Ad2.FrequencyCapKeys getLayout() {
        return layout;
    }

    public void setLayout(Ad2.FrequencyCapKeys layout) {
        this.layout = layout;
    }
    public int getLayer() {
        return layer;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public double getGlobalFillRate() {
        return globalFillRate;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    /**
     * Reads the field that setHasVideo writes. It is false until set.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setPlacementGroups(String[] placementGroups) {
        this.placementGroups = placementGroups;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public void setProps(JSONObject props) {
        this.props = props;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setDynamicPrice(boolean dynamicPrice) {
        this.dynamicPrice = dynamicPrice;
    }

    public void setGuardTime(long guardTime) {
        this.guardTime = guardTime;
    }

    public void setGlobalFillRate(double globalFillRate) {
        this.globalFillRate = globalFillRate;
    }

    public void setAudienceTargeting(AudienceTargeting audienceTargeting) {
        this.audienceTargeting = audienceTargeting;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setImpressionSetting(ImpressionSetting impressionSetting) {
        this.impressionSetting = impressionSetting;
    }
}
