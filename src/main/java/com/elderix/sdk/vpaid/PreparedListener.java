/*
 * Callback telling the owner that a VideoPlayer2 is ready to play.
 */
package com.elderix.sdk.vpaid;

public interface PreparedListener {
    void onPrepared(VideoPlayer2 mp);
}
