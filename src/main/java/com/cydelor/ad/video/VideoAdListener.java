/*
 * Callbacks through which the video adapters report load, show, close, click and reward events,
 * with failures carrying the SDK error text.
 */
package com.cydelor.ad.video;

public interface VideoAdListener {
    void onRewarded(boolean isValue);

    void onVideoAdLoaded();
    void onVideoAdClosed();
    void onVideoAdClicked();
    /**
     *
     * @param errorReasonJson 失败原因
     */
    void onVideoAdFailedToLoad(String errorReasonJson);

    /**
     *
     * @param errorReasonJson 失败原因
     */
    void onVideoAdFailedToShow(String errorReasonJson);
}
