/*
 * Callback set tied to a DownloadTask: shown, progress with a state and a time, and closed. It
 * also covers request errors on an AdCandidate with or without a message, load results with an
 * error flag, and a boolean check for each Ad2 and task.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.http.DownloadTask;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.Ad2;

public interface AdEventListener {
    void onAdShown(DownloadTask downloadTask);

    void onAdProgress(DownloadTask downloadTask, int state, long currentTimeMillis);

    void onAdClosed(DownloadTask downloadTask, long currentTimeMillis);

    void onRequestError(AdCandidate adCandidate);

    void onRequestErrorWithMessage(AdCandidate adCandidate, String errorMessage);

    void onAdLoaded(Ad2 ad2, boolean error, String errorMsg);

    boolean isAdAllowed(Ad2 ad, DownloadTask downloadTask);
}
