package com.ixdenor.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

/**
 * The Map overload returns a boolean telling the caller whether the call took effect.
 */
public interface ReactiveVideoTracker {

    void a(MoatAdEvent moatAdEvent);

    void a(Double volume);

    boolean a(Map<String, String> adIds, Integer playerVolume, View videoView);

    void b();
}
