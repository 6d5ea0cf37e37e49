/*
 * Holds a single method, so a lambda can receive each finished prefetch download.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.http.DownloadTask;

/** Told how a prefetch download ended: the task, its progress and the state it came from. */
public interface DownloadResultListener {
    void onDownloadResult(DownloadTask task, long progress, int previousState);
}
