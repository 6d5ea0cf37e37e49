/*
 * Callback through which a VideoPlayer2 reports that playback has completed.
 */
package com.elderix.sdk.vpaid;

public interface CompletionListener {
    public void onCompleted(VideoPlayer2 mp);
}
