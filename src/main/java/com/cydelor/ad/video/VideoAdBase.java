/*
 * Abstract base for one rewarded video ad. It holds the context, id and listener, and its
 * package-private loadAd, onPause and onResume entry points forward to the subclass hooks.
 */
package com.cydelor.ad.video;

import android.content.Context;

/**
 * Common state for one network's rewarded video; subclasses report through listener. The ad id
 * names the collector events, as the other ad kinds use their keys.
 */
abstract class VideoAdBase {
    Context context;
    String adId;
    String mEventName;
    VideoAdListener listener = null;
    /**
     * Set by VideoAds when this level's load fails, and read to decide fallback.
     */
    boolean mLoadFailed = false;

    VideoAdBase(Context context, String adId) {
        this.context = context;
        this.adId = adId;
        // The event name starts equal to the ad id; the field isn't final, so it can be changed
        // later.
        this.mEventName = adId;
    }

    void setAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    void loadAd() {
        load();
    }

    void onPause() {
        pause();
    }

    void onResume() {
        resume();
    }

    abstract void load();

    abstract void show();

    abstract void pause();

    abstract void resume();

    abstract void destroy();

    abstract boolean isLoaded();
}
