/*
 * Single-method callback taking an Ad2 and an EventHub ListenerEvent.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.playback.EventHub.ListenerEvent;

public interface AdErrorListener {
    void onAdFailed(Ad2 ad2, ListenerEvent listenerEvent);
}
