/*
 * Holds everything about one file download: the source URL, the target path, the expected MD5, a
 * key and label, the total and downloaded byte counts, a start time, a retry budget, a cancel
 * flag, the ad it serves, the download parameters and the callback. Other code in the package
 * moves the progress fields forward through the package-private setDownloadedSize and useTry.
 * DownloadTaskComparator reads params and startedAt to decide run order. Only cancelled is
 * volatile, so a cancel made on one thread is seen when another thread reads isCancelled.
 */
package com.elderix.sdk.http;

import com.elderix.sdk.model.Ad2;

import java.io.File;
import java.util.Comparator;

/**
 * One file to download: where from, where to, for which ad, with which parameters, and how far
 * it got. The download manager runs it and reports through its callback.
 */
public class DownloadTask {
    /**
     * The retry budget every new task starts with.
     */
    public static final int MAX_TRIES = 3;

    private String url;
    private String path;
    private String md5;
    private String key;
    private String label;
    private long size;
    private long downloadedSize;
    private long startedAt;
    /**
     * Starts at MAX_TRIES and drops by one on each useTry call, so after three calls it reads 0.
     */
    private int retriesLeft = MAX_TRIES;
    private boolean selected;
    /**
     * Volatile so a cancel() on one thread is visible to a thread polling isCancelled without
     * extra locking.
     */
    private volatile boolean cancelled;
    private Ad2 ad;
    /**
     * Starts as DownloadParams.DEFAULT, so the comparator can read params fields on a task whose
     * params were never set.
     */
    private DownloadManager.DownloadParams params = DownloadManager.DownloadParams.DEFAULT;
    private DownloadManager.DownloadCallback callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The URL's path, without host and query. */
    public String getUrlPath() {
        try {
            return new java.net.URL(url).getPath();
        } catch (Exception e) {
            // A malformed or null url can't be parsed, so it comes back as it was, null included.
            return url;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * getFilePath and setFilePath read and write the same path field as getPath and setPath.
     */
    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public File getFile() {
        // Builds a new File on each call; with no path set, new File(null) throws
        // NullPointerException.
        return new File(path);
    }

    public String getFileName() {
        return getFile().getName();
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The value given to setSize.
     */
    public long getTotalSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Package-private, so only code in this package reports progress.
     */
    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }

    void useTry() {
        retriesLeft--;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Ad2 getAd() {
        return ad;
    }

    public void setAd(Ad2 ad) {
        this.ad = ad;
    }

    public int getAdId() {
        // getAdId, getIndex and getLayer return -1 when the task has no ad.
        return ad != null ? ad.getId() : -1;
    }

    public int getIndex() {
        return ad != null ? ad.getIndex() : -1;
    }

    public int getLayer() {
        return ad != null ? ad.getLayer() : -1;
    }

    public DownloadManager.DownloadParams getParams() {
        return params;
    }

    public void setParams(DownloadManager.DownloadParams params) {
        this.params = params;
    }

    /**
     * Writes the same params field as setParams.
     */
    public void setType(DownloadManager.DownloadParams params) {
        this.params = params;
    }

    public DownloadManager.DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadManager.DownloadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Active tasks first, then the higher priority, then the earlier one. */
    public static class DownloadTaskComparator implements Comparator<DownloadTask> {
        @Override
        public int compare(DownloadTask a, DownloadTask b) {
            // An active task sorts before an inactive one, whatever their priorities.
            if (a.params.active != b.params.active) {
                return a.params.active ? -1 : 1;
            }
            if (a.params.priority != b.params.priority) {
                // Higher priority first: a priority of 5 against 2 gives 2 - 5 = -3, so a comes
                // first.
                return b.params.priority - a.params.priority;
            }
            // Same activity and priority: the earlier startedAt goes first, and equal times
            // compare as 0.
            return Long.compare(a.startedAt, b.startedAt);
        }
    }
}
