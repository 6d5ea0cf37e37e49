/*
 * Base type for the SDK's ads. It declares the getters and setters for campaign, placement,
 * cue-point and media data that each subclass answers, and it keeps the delay state that decides
 * how a subclass delivers its callbacks.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import org.json.JSONObject;

/**
 * An ad that an app loads and shows. Its callbacks reach the app directly when the load asked for
 * no delay and the event comes on the main thread; otherwise they are posted.
 */
public abstract class Ad {
    /** The delay of the last load request, in ms. */
    protected long delayMillis = 0;

    /**
     * True only on the main thread, found by comparing this thread's Looper with the main one. A
     * thread with no Looper gets null and so false.
     */
    protected boolean isCallbackAllowed() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public abstract String getCampaignId();

    public abstract String getPlacement();

    public abstract String getToken();

    public abstract int getPlace();

    public abstract int getAdSeqNum();

    public abstract int getAdBreakType();

    public abstract long getAdBreakValue();

    public abstract long getCuePointProgressTime();

    public abstract void setCuePointProgressTime(long progressTime);

    public abstract int getCuePointType();

    public abstract long getCuePointValue();

    public abstract void setCuePointValue(long cuePointValue);

    public abstract void destroy();

    public abstract int getAdId();

    public abstract String getEngageUrl();

    public abstract boolean hasVideoContent();

    public abstract void setSize(Rect rect);

    public abstract Rect getSize();

    public abstract boolean isValid();

    public abstract long getTotalFileSize();

    public abstract String getVideoCoverPath(Context context);

    public abstract JSONObject getExtra();
}
