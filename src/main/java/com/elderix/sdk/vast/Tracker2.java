/*
 * Links one tracking URL to an event name, where Creative.toJson reads the offset only for
 * progress events.
 */
package com.elderix.sdk.vast;

public class Tracker2 {
    public String event;
    public String url;
    public boolean isPercent;
    public long offset;

    public Tracker2(String event, String url) {
        this.event = event;
        this.url = url;
        this.isPercent = false;
        // The offset stays -1 unless the caller sets it.
        this.offset = -1;
    }
}
