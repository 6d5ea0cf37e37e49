/*
 * Tracks one ad from a single successful track(adIds, player, view) call until it stops. Each
 * later event is serialized and appended to a list in arrival order. Events before start or after
 * stop are dropped, and a complete or stopped event ends tracking after it has been recorded. stop
 * is reached directly or through such an event, and its cleanup runs once. None of the state is
 * synchronized.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tracking core of the viewability service (not the real service): a tracker
 * starts on track(...), turns each event into its JSON form and keeps it in the order it was
 * sent, and ends with a complete or stop event or with stop().
 */
abstract class BaseTracker<PlayerOrIMAAd> {
    /**
     * The three mid-play milestone events, listed in playback order.
     */
    static final MoatAdEventType[] QUARTILE_EVENTS = {
            MoatAdEventType.AD_EVT_FIRST_QUARTILE,
            MoatAdEventType.AD_EVT_MID_POINT,
            MoatAdEventType.AD_EVT_THIRD_QUARTILE};

    final String adKey;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<MoatAdEventType, Integer> firedEvents = new HashMap<>();
    WeakReference<View> viewRef = new WeakReference<>(null);
    private Map<String, String> adIds;
    private PlayerOrIMAAd player;
    private boolean started = false;
    private boolean stopped = false;
    private final List<JSONObject> sentEvents = new ArrayList<>();

    BaseTracker(String adKey) {
        this.adKey = adKey;
    }

    public boolean track(Map<String, String> adIds, PlayerOrIMAAd player, View view) {
        // A second call returns false and keeps the first ad, even after stop. A null view also
        // fails but leaves the tracker unstarted, so a later call with a view can still succeed.
        if (started || view == null) {
            return false;
        }
        this.adIds = adIds;
        this.player = player;
        // Held weakly so the tracker never keeps the view alive; stop swaps in an empty reference.
        this.viewRef = new WeakReference<>(view);
        this.started = true;
        DebugLogger.log(Log.DEBUG, "MoatTracker", this, "started tracking " + adKey + " " + adIds);
        return true;
    }

    void track(MoatAdEvent event) {
        if (!started || stopped) {
            return;
        }
        // A null result means serialization failed and was already reported. That event is
        // skipped, but a complete or stopped type still ends tracking below.
        JSONObject json = serialize(event);
        if (json != null) {
            sentEvents.add(json);
            DebugLogger.log(Log.DEBUG, "MoatTracker", this, "event " + json);
        }
        if (event.type == MoatAdEventType.AD_EVT_COMPLETE || event.type == MoatAdEventType.AD_EVT_STOPPED) {
            stop();
        }
    }

    /**
     * Protected so subclasses can change the JSON form; returning null makes track skip the event.
     */
    protected JSONObject serialize(MoatAdEvent event) {
        try {
            return event.toJson();
        } catch (JSONException e) {
            MoatErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Goes through track, so it does nothing before start or after stop.
     */
    public void complete() {
        track(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE));
    }

    public void stop() {
        // The flag makes repeated calls harmless: the view is released and the message logged only
        // once.
        if (!stopped) {
            stopped = true;
            viewRef = new WeakReference<>(null);
            DebugLogger.log(Log.DEBUG, "MoatTracker", this, "stopped tracking " + adKey);
        }
    }

    /**
     * A playhead counts as at the end when it is within a second of the duration.
     */
    static boolean isNear(int position, int duration) {
        // Example: duration 30000 and position 29200 differ by 800, so near; 28900 differs by
        // 1100, so not near. Because of the absolute value, a position up to 1000 past the
        // duration also counts.
        return Math.abs(duration - position) <= 1000;
    }

    boolean isStarted() {
        return started;
    }

    boolean isStopped() {
        return stopped;
    }

    PlayerOrIMAAd getPlayer() {
        return player;
    }

    List<JSONObject> getSentEvents() {
        // A read-only view over the live list, so it also shows events added after this call.
        return Collections.unmodifiableList(sentEvents);
    }
}
