/*
 * Wraps one NativeAdPresenter per ad and exposes its data through the Ad getters plus its own
 * title, body, call-to-action and icon. setAdListener adapts the app's AdListener to the
 * presenter's __AdListener. Each event then goes through deliver, which either runs it at once or
 * posts it to a main-thread Handler. deliver reads delayMillis when each event arrives, so the
 * rule follows the most recent loadAd. A MediaView renders the ad by taking the presenter of the
 * NativeAd it is given.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.NativeAdPresenter;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A native ad an app loads and lays out itself: its title, body, call to action and icon, and
 * a media view that plays its video or shows its image. Loading, tracking and the media view's
 * rendering are the SDK's presenter's; this class hands the presenter's callbacks to the app's
 * listener on the main thread.
 */
public class NativeAd extends Ad {

    /** The size of an ad when it is shown full screen. */
    public enum FullScreenMode {
        /**
         * NORMAL and FULL_SCREEN are passed unchanged to the media view's controller.
         */
        NORMAL,
        FULL_SCREEN
    }

    /** An image of the ad: its local file or URL, or a network's own view, with its size. */
    public static class Image {
        /**
         * Exactly one of url and view is set, depending on which constructor was used; the other
         * stays null.
         */
        private final String url;
        private final View view;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.view = null;
            this.width = width;
            this.height = height;
        }

        public Image(View view, int width, int height) {
            this.url = null;
            this.view = view;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public View getView() {
            return view;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The layout that shows the ad's media, with the options the presenter's renderer takes. */
    public static class MediaView extends RelativeLayout {
        private final NativeAdPresenter.MediaViewController controller;

        public MediaView(Context context, Map<String, Object> options) {
            super(context);
            // The controller receives this layout as its host. It lives as long as the view, and
            // destroy goes through it.
            this.controller = new NativeAdPresenter.MediaViewController(context, this, options);
        }

        public void setNativeAd(NativeAd ad) {
            // A null ad is passed on as a null presenter rather than rejected.
            controller.setNativeAd(ad != null ? ad.presenter : null);
        }

        public boolean resize(CEAdSize size) {
            return controller.resize(size);
        }

        public void setFullScreenMode(FullScreenMode mode) {
            controller.setFullScreenMode(mode);
        }

        public void destroy() {
            controller.destroy();
        }
    }

    private final NativeAdPresenter presenter;
    /**
     * Bound to the main Looper, so a posted callback always runs on the main thread, whatever
     * thread the presenter calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placementId) {
        this.presenter = new NativeAdPresenter(context, placementId);
    }

    /** A null listener drops the callbacks. */
    public void setAdListener(final AdListener listener) {
        // A null listener clears the presenter's listener, and no wrapper is installed.
        if (listener == null) {
            presenter.setAdListener(null);
            return;
        }
        // Every event is wrapped in a Runnable that passes this NativeAd, not the presenter, to
        // the app's listener.
        presenter.setAdListener(new __AdListener() {
            @Override
            public void onError(final AdError error) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NativeAd.this, error);
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(NativeAd.this);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(NativeAd.this);
                    }
                });
            }

            @Override
            public void onAdImpression() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdImpression(NativeAd.this);
                    }
                });
            }

            @Override
            public void onAdMute() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdMute(NativeAd.this);
                    }
                });
            }

            @Override
            public void onAdUnmute() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdUnmute(NativeAd.this);
                    }
                });
            }

            @Override
            public void onVideoStart() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoStart(NativeAd.this);
                    }
                });
            }

            @Override
            public void onVideoProgress(final int progress, final int total) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoProgress(NativeAd.this, progress, total);
                    }
                });
            }

            @Override
            public void onVideoEnd() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoEnd(NativeAd.this);
                    }
                });
            }

            // Dismissal has no AdListener counterpart, so it is dropped.
            @Override
            public void onAdDismiss() {
            }
        });
    }

    /** Inline when the load asked for no delay and the event comes on the main thread, else posted. */
    private void deliver(Runnable callback) {
        // Both tests must hold. After loadAd(0), an event on the main thread runs inline. After
        // loadAd(3000), even a main-thread event is posted and arrives on a later turn of the
        // loop. An event from any other thread is always posted.
        if (delayMillis == 0 && isCallbackAllowed()) {
            callback.run();
        } else {
            handler.post(callback);
        }
    }

    /** Loads an ad, waiting up to the timeout (ms, 0 for the SDK's own) for one. */
    public void loadAd(long timeoutMillis) {
        // Passes a null RequestInfo.
        loadAd(timeoutMillis, null);
    }

    public void loadAd(long timeoutMillis, RequestInfo requestInfo) {
        // The timeout is stored as delayMillis before the load starts, so callbacks from this load
        // already follow the new delivery rule.
        this.delayMillis = timeoutMillis;
        // Only the timeout and requestInfo come from the caller; the other two arguments are
        // always true and -1L.
        presenter.loadAd(timeoutMillis, true, -1L, requestInfo);
    }

    /** Taps on the view and its children count as clicks on the ad. */
    public void registerViewForInteraction(View view) {
        presenter.registerViewForInteraction(view);
    }

    /**
     * Unlike the single-view form, which goes to registerViewForInteraction, this passes the
     * separate list of clickable views to the presenter's registerViews.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        presenter.registerViews(view, clickableViews);
    }

    public void unregisterView() {
        presenter.unregisterView();
    }

    public String getAdTitle() {
        return presenter.getTitle();
    }

    public String getAdBody() {
        return presenter.getBody();
    }

    public String getAdCallToAction() {
        return presenter.getCallToAction();
    }

    public Image getAdIcon() {
        return presenter.getIcon();
    }

    @Override
    public void destroy() {
        presenter.destroy();
    }

    /**
     * From here on, each Ad method forwards to a single presenter method with a different name;
     * for example, getAdId reads getState and isValid reads isImpressionAllowed. Results are
     * returned unchanged.
     */
    @Override
    public int getAdId() {
        return presenter.getState();
    }

    @Override
    public String getEngageUrl() {
        return presenter.getClickUrl();
    }

    @Override
    public boolean hasVideoContent() {
        return presenter.isAvailable();
    }

    @Override
    public void setSize(Rect rect) {
        // The rect goes to the presenter as its view bounds, and getSize reads the presenter's
        // bounds back; nothing is kept in this class.
        presenter.setViewBounds(rect);
    }

    @Override
    public Rect getSize() {
        return presenter.getViewBounds();
    }

    @Override
    public boolean isValid() {
        return presenter.isImpressionAllowed();
    }

    @Override
    public long getTotalFileSize() {
        return presenter.getTotalFileSize();
    }

    @Override
    public String getVideoCoverPath(Context context) {
        return presenter.getCoverUrl(context);
    }

    @Override
    public JSONObject getExtra() {
        return presenter.getExtra();
    }

    @Override
    public String getCampaignId() {
        return presenter.getAdId();
    }

    @Override
    public String getPlacement() {
        return presenter.getPlacementId();
    }

    @Override
    public String getToken() {
        return presenter.getRequestKey();
    }

    @Override
    public int getPlace() {
        return presenter.getAdType();
    }

    @Override
    public int getAdSeqNum() {
        return presenter.getAdSource();
    }

    @Override
    public int getAdBreakType() {
        return presenter.getBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return presenter.getBreakValue();
    }

    @Override
    public long getCuePointProgressTime() {
        return presenter.getViewDuration();
    }

    @Override
    public void setCuePointProgressTime(long progressTime) {
        presenter.setPlaybackPosition(progressTime);
    }

    @Override
    public int getCuePointType() {
        return presenter.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        return presenter.getPlayedDuration();
    }

    /**
     * This writes the same presenter value that getCuePointValue reads through getPlayedDuration.
     */
    @Override
    public void setCuePointValue(long cuePointValue) {
        presenter.setPlayedDuration(cuePointValue);
    }
}
