/*
 * Stand-in for the Facebook Audience Network SDK's rewarded video (not the real SDK): it plays no
 * video, yet a load fills (onAdLoaded), and a show of the loaded ad reports the impression, the video
 * watched to its end (the reward) and the close, each posted to the main thread in the SDK's order,
 * so that a rewarded-video slot runs through to its reward. A shown ad is spent, as with the SDK.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                // This runs only if a listener is still set when the post fires, so a load with no
                // listener never fills, unlike in the SDK.
                loaded = true;
                listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }

    /** Runs a callback on the main thread, unless the ad was destroyed or has no listener by then. */
    private void post(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }
}
