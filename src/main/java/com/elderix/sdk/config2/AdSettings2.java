package com.elderix.sdk.config2;

import com.elderix.sdk.model.Ad2;

import org.json.JSONObject;

/**
 * Plain settings holder; the clone is shallow, so tags, extra, format and layout stay shared with
 * the copy.
 */
public class AdSettings2 implements Cloneable {
    private int priority;

    private int weight;

    private int timeout;
    private int retryCount;
    private int refreshInterval;
    private long startTime;
    private long endTime;
    private long lastShowTime;
    private double ratio;
    private double threshold;
    private boolean enabled;
    private boolean cached;
    private String title;
    private String sessionId;
    private String[] tags;
    private JSONObject extra;
    private Ad2.Format format;
    private Ad2.Layout2 layout;

    /**
     * Shallow copy via Object.clone; mutating the tags array or the extra object affects both
     * instances.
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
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

    /**
     * The cached flag and sessionId have setters only; nothing in this class reads them back.
     */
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

    public Ad2.Layout2 getLayout() {
        return layout;
    }

    public void setLayout(Ad2.Layout2 layout) {
        this.layout = layout;
    }
}
