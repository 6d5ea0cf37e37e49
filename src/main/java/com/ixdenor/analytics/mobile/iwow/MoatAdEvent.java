/*
 * Captures one video event along with its creation time. The shorter constructors fill in unset
 * markers for playhead and volume, and toJson writes the fields but leaves out an unset volume.
 */
package com.ixdenor.analytics.mobile.iwow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video event: its type, the playhead in ms and the player volume (0 muted to 1 full).
 */
public class MoatAdEvent {
    /**
     * Integer.MIN_VALUE marks an unknown playhead; toJson still writes it as it is.
     */
    public static final Integer UNSET_PLAYHEAD = Integer.MIN_VALUE;
    /** Full volume. */
    public static final Double VOLUME_UNMUTED = 1.0d;
    /** Muted. */
    public static final Double VOLUME_MUTED = 0.0d;
    /**
     * NaN marks an unset volume; VideoTracker replaces it with its current volume before tracking.
     */
    private static final Double UNSET_VOLUME = Double.NaN;

    MoatAdEventType type;
    Integer playhead;
    Double volume;
    final long timeStamp;

    public MoatAdEvent(MoatAdEventType type, Integer playhead, Double volume) {
        this.type = type;
        this.playhead = playhead;
        this.volume = volume;
        // Stamped at construction rather than when tracked, so an event that is held back keeps
        // its original time.
        this.timeStamp = System.currentTimeMillis();
    }

    public MoatAdEvent(MoatAdEventType type, Integer playhead) {
        this(type, playhead, UNSET_VOLUME);
    }

    public MoatAdEvent(MoatAdEventType type) {
        this(type, UNSET_PLAYHEAD, UNSET_VOLUME);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.toString());
        json.put("playHead", playhead);
        // Uses isNaN rather than a comparison, since NaN never equals itself.
        if (!volume.isNaN()) {
            json.put("adVolume", volume);
        }
        json.put("timeStamp", timeStamp);
        return json;
    }
}
