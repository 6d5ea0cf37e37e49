/*
 * Callback receiving a DownloadTask, a millisecond time and an int value.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.http.DownloadTask;

public interface AdTickListener {
    void onAdTick(DownloadTask downloadTask, long currentTimeMillis, int task);
}
