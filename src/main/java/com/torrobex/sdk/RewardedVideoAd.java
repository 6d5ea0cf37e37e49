/*
 * Wraps an InterstitialAdController so that it works as a rewarded video ad: the constructor
 * builds the controller for one placement and a Handler on the main looper. setAdListener turns a
 * RewardedVideoAdListener into the controller's interstitial listener type. That adapter renames
 * the displayed and dismissed events and passes most of the others through. Each forwarded event
 * either runs inline or is posted to the main thread, depending on the inherited delayMillis and
 * on isCallbackAllowed. Every load goes through requestAd, which records the delay before starting
 * the controller. The getters and setters from Ad map onto controller methods, often with
 * different names.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdController;
import com.torrobex.sdk.log.SdkLogger;

import org.json.JSONObject;

public class RewardedVideoAd extends Ad {
    /**
     * Bound to the main looper in the constructor, so a posted callback runs on the main thread
     * whichever thread the controller raised the event on.
     */
    private Handler mainHandler = null;
    /**
     * Created once in the constructor and never reassigned, so every method below delegates to
     * this same controller.
     */
    private InterstitialAdController engine = null;
    /**
     * Read only by close(), which hands it back to the controller.
     */
    private Context context = null;

    /**
     * The Handler is built from Looper.getMainLooper() rather than the current looper, so this
     * constructor can run on any thread.
     */
    public RewardedVideoAd(Context context, String placement) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.engine = new InterstitialAdController(context, placement);
    }

    /**
     * A null listener is handed to the controller as a null interstitial listener instead of being
     * wrapped in an adapter.
     */
    public void setAdListener(final RewardedVideoAdListener listener) {
        if (listener == null) {
            engine.setAdListener((InterstitialAd.__InterstitialAdListener) null);
        } else {
            // The final listener is captured by this adapter and by every Runnable it posts, so
            // events keep reaching the listener that was passed in this call.
            InterstitialAd.__InterstitialAdListener __listener = new InterstitialAd.__InterstitialAdListener() {
                @Override
                public void onError(final com.torrobex.sdk.AdError error) {
                    // Posts when a load delay was set or callbacks are not allowed, and otherwise
                    // calls inline. Example: after loadAd(500), delayMillis is 500 and the error
                    // is posted; after loadAd(), delayMillis is 0, and if isCallbackAllowed() is
                    // true the listener runs on the controller's calling thread.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Exceptions from the app's listener are caught and logged, so a
                                // failing callback is not rethrown on the main looper, where an
                                // uncaught exception would end the app.
                                try {
                                    listener.onError(RewardedVideoAd.this, error);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        // Inline path: it runs synchronously on the thread that raised the event,
                        // with the same catch-and-log guard as the posted path.
                        try {
                            listener.onError(RewardedVideoAd.this, error);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Same dispatch rule as onError, with no payload to capture.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdLoaded(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onAdLoaded(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onInterstitialDisplayed() {
                    // The controller's interstitial-displayed event is delivered as
                    // onRewardedVideoDisplayed.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed() {
                    // The controller's interstitial-dismissed event is delivered as
                    // onRewardedVideoDismissed.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdClicked(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onAdClicked(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    // Impressions use the same post-or-inline choice, so ordering relative to
                    // other events depends on which path each one takes.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdImpression(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onAdImpression(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                // Left-application events are dropped, because RewardedVideoAdListener has no
                // matching method.
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdMute() {
                    // Mute and unmute events are forwarded one to one under the same dispatch
                    // rule.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdMute(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onAdMute(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onAdUnmute() {
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdUnmute(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onAdUnmute(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onVideoStart() {
                    // Video start and end events are forwarded one to one, with no arguments
                    // beyond this ad.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoStart(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onVideoStart(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onVideoEnd() {
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoEnd(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onVideoEnd(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onVideoProgress(final int position, final int duration) {
                    // position and duration are final parameters, so a posted Runnable delivers
                    // the values the event carried, even if later progress events arrive first.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoProgress(RewardedVideoAd.this, position, duration);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onVideoProgress(RewardedVideoAd.this, position, duration);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }

                @Override
                public void onRewarded() {
                    // Reward events follow the same dispatch rule, so a reward may be posted
                    // rather than delivered inline.
                    if ((RewardedVideoAd.this.delayMillis != 0) || (!RewardedVideoAd.this.isCallbackAllowed())) {
                        RewardedVideoAd.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewarded(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    SdkLogger.logThrowable(e);
                                }
                            }
                        });
                    } else {
                        try {
                            listener.onRewarded(RewardedVideoAd.this);
                        } catch (Exception e) {
                            SdkLogger.logThrowable(e);
                        }
                    }
                }
            };
            // The adapter is registered only on the non-null branch, after all of its methods are
            // defined.
            this.engine.setAdListener(__listener);
        }
    }

    /**
     * Loads with no delay, the stream-flow flag set, a timeout of -1 and no request info.
     */
    public void loadAd() {
        this.requestAd(0L, true, -1L, null);
    }

    /**
     * As loadAd(), but the delay is passed through, and a nonzero delay forces later callbacks
     * onto the main thread.
     */
    public void loadAd(long delay) {
        this.requestAd(delay, true, -1L, null);
    }

    /**
     * delayMillis is written before the controller load starts, so events raised during or after
     * this load see the new value. The public overloads always pass true and -1 for the flag and
     * the timeout.
     */
    void requestAd(long delay, boolean useStreamFlow, long timeout, RequestInfo info) {
        this.delayMillis = delay;
        this.engine.loadAd(delay, useStreamFlow, timeout, info);
    }

    /**
     * Same as loadAd(delay) but forwards requestInfo, which may be null.
     */
    public void loadAd(long delay, RequestInfo requestInfo) {
        this.requestAd(delay, true, -1L, requestInfo);
    }

    public void show() {
        this.engine.show();
    }

    public void setAutoCloseWhenEngaged(boolean flag) {
        this.engine.setAutoCloseWhenEngaged(flag);
    }

    /**
     * Routes to the controller's showWithAnimation with the given width and height, not to its
     * plain show().
     */
    public void show(int width, int height) {
        this.engine.showWithAnimation(width, height);
    }

    @Override
    public void destroy() {
        this.engine.destroy();
    }

    /**
     * Passes the Context captured at construction, not a caller-supplied one.
     */
    public void close() {
        this.engine.close(this.context);
    }

    @Override
    public int getAdId() {
        return this.engine.getCurrentState();
    }

    @Override
    public String getCampaignId() {
        return this.engine.getAdId();
    }

    @Override
    public String getPlacement() {
        return this.engine.getPlacementId();
    }

    @Override
    public String getToken() {
        return this.engine.getRequestKey();
    }

    @Override
    public int getPlace() {
        return this.engine.getAdType();
    }

    @Override
    public String getEngageUrl() {
        return this.engine.getRequestToken();
    }

    @Override
    public String getVideoCoverPath(Context context) {
        return null;
    }

    @Override
    public void setSize(Rect rect) {
        this.engine.setBounds(rect);
    }

    @Override
    public Rect getSize() {
        return this.engine.getBounds();
    }

    @Override
    public boolean hasVideoContent() {
        return this.engine.performLoad();
    }

    @Override
    public boolean isValid() {
        return this.engine.isImpressionAllowed();
    }

    @Override
    public long getTotalFileSize() {
        return this.engine.getTotalFileSize();
    }

    @Override
    public int getAdSeqNum() {
        return this.engine.getAdSource();
    }

    @Override
    public int getAdBreakType() {
        return this.engine.getBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return this.engine.getBreakValue();
    }

    @Override
    public long getCuePointProgressTime() {
        return this.engine.getViewDuration();
    }

    @Override
    public void setCuePointProgressTime(long progressTime) {
        this.engine.setPlaybackPosition(progressTime);
    }

    @Override
    public int getCuePointType() {
        return this.engine.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        return this.engine.getPlayedDuration();
    }

    @Override
    public void setCuePointValue(long value) {
        this.engine.setPlayedDuration(value);
    }

    @Override
    public JSONObject getExtra() {
        return this.engine.getExtra();
    }

    /**
     * Every method receives the RewardedVideoAd instance as the Ad argument; onError also carries
     * the controller's AdError, and onVideoProgress carries the position and duration as the
     * controller reported them.
     */
    public interface RewardedVideoAdListener {
        void onError(Ad ad, AdError adError);

        void onAdLoaded(Ad ad);

        void onRewardedVideoDisplayed(Ad ad);

        void onRewardedVideoDismissed(Ad ad);

        void onAdClicked(Ad ad);

        void onAdImpression(Ad ad);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onVideoStart(Ad ad);

        void onVideoEnd(Ad ad);

        void onRewarded(Ad ad);

        void onVideoProgress(Ad ad, int position, int duration);
    }
}
