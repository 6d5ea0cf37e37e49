package com.ixdenor.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

/**
 * trackVideoAd returns a boolean telling the caller whether the call took effect.
 */
public interface ReactiveVideoTracker {

    void dispatchEvent(MoatAdEvent moatAdEvent);

    void setPlayerVolume(Double volume);

    boolean trackVideoAd(Map<String, String> adIds, Integer duration, View videoView);

    void stopTracking();
}
