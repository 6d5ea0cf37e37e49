/*
 * Plays a VPAID video ad inside a web view that a VpaidWebPlayer drives, in place of a native
 * video surface. The constructor reads the VPAID file path, the media file name, the duration and
 * the ad parameters from the ad's assets. createVideoView builds a RelativeLayout holding a
 * CEWebView. attachToContainer lays a touch mask over that content, initializes the player with
 * the web view, maps impression-tracker callbacks to VPAID event names and loads the video.
 * Lifecycle overrides for click, error, pause, resume, destroy and resize call the superclass
 * first and then notify the player if it exists.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.TextFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.impression.WebViewHelper;
import com.elderix.sdk.ui.view.CEWebView;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.vpaid.VideoPlayer2;
import com.elderix.sdk.vpaid.VpaidWebPlayer;
import com.torrobex.sdk.CEAdSize;

import java.util.List;

import org.json.JSONObject;

public class VpaidVideoView extends NativeVideoView {
    /**
     * webView and renderState stay null until setupVideoLayout runs; attachToContainer passes them
     * to the player as they are at that moment.
     */
    private WebView webView = null;
    private WebViewHelper renderState = null;
    /**
     * The player exists only after attachToContainer, which is why each lifecycle override checks
     * it for null before sending an event.
     */
    private VpaidWebPlayer videoTracker = null;

    /**
     * vpaidUrl and adParameters stay null when the matching assets are missing, and they are
     * passed to the player as they are.
     */
    private String vpaidUrl;
    private String adParameters;
    private String mediaUrl = null;
    /**
     * Duration in milliseconds; it stays 0 without a video asset and is converted to seconds for
     * the player.
     */
    private int durationMs = 0;

    @Override
    protected View createVideoView() {
        return this.setupVideoLayout();
    }

    VpaidVideoView(
            Context context,
            AdFormat adFormat,
            Ad2 ad,
            AdViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, ad, adEventListener);
        // Assets are read in a chain: the video is read only if a VPAID asset exists, and the ad
        // parameters only if the video exists too.
        RemoteFileAsset vpaidAsset = (RemoteFileAsset)adData.getAsset(AssetSlot.VPAID);
        if(vpaidAsset != null) {
            // The VPAID file is addressed by appending its file name to the storage base path.
            vpaidUrl = StorageManager.getInstance(this.context).getBasePath() + vpaidAsset.getFileName();
            VideoAsset videoAsset = (VideoAsset) adData.getAsset(AssetSlot.VIDEO);
            if(videoAsset != null) {
                this.durationMs = videoAsset.getDuration();
                this.mediaUrl = videoAsset.getFileName();
                TextFileAsset adParamAsset = (TextFileAsset)adData.getAsset(AssetSlot.AD_PARAM);
                if(adParamAsset != null) {
                    // The AD_PARAM asset's file name is used directly as the parameter string.
                    this.adParameters = adParamAsset.getFileName();
                }
            }
        }
    }

    @Override
    protected void initTouchGuard(Context context) {
        // Ignores the parameter and uses the view's own context; the controller receives the VPAID
        // player later in attachToContainer.
        touchGuard = new VideoPlayerController(this.context);
    }

    @Override
    protected String getVideoPath(final VideoAsset videoAsset) {
        // Ignores the asset argument and returns the media file name stored by the constructor,
        // which is null if the assets were missing.
        return this.mediaUrl;
    }

    @Override
    public void attachToContainer(RelativeLayout adContainer) {
        super.attachToContainer(adContainer);

        // Layer placed right above the content view that handles touches
        View maskView = new View(context);
        // The mask fills the container, so it receives touches before the content view underneath
        // it.
        maskView.setLayoutParams(createFullLayoutParams());
        // With auto volume control, touches go to handleTouch; otherwise the listener below tells
        // taps apart from drags.
        if (this.autoControlVolume) {
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return handleTouch(v, event);
                }
            });
        } else {
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int what = event.getAction();
                    float x = event.getX();
                    float y = event.getY();
                    // Masking drops the pointer-index bits, so multi-touch variants of an action
                    // match the same cases.
                    switch (what & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = x;
                            touchDownY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!touchMoved) {
                                int xDiff = (int) (touchDownX - x);
                                int yDiff = (int) (touchDownY - y);
                                int dx = Math.abs(yDiff);
                                int dy = Math.abs(xDiff);

                                // dx holds the y distance and dy the x distance, but either one
                                // exceeding touchSlop marks a move: with a down at (100,100), a
                                // move to (100,112) and touchSlop 8, the difference is 12 > 8, so
                                // touchMoved becomes true.
                                if (dx > touchSlop || dy > touchSlop) {
                                    touchMoved = true;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            touchMoved = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // A gesture that never moved past touchSlop counts as a tap and is
                            // forwarded as a click on the container; touchMoved is cleared for the
                            // next gesture.
                            if (!touchMoved) {
                                container.performClick();
                            }
                            touchMoved = false;
                            break;
                    }

                    // Returning true consumes every event, so views beneath the mask never see the
                    // touches.
                    return true;
                }
            });
        }
        // Inserts the mask one index above the content view; if no child has VIEW_ID_CONTENT,
        // indexOfChild gives -1 and the mask goes to index 0.
        container.addView(maskView, container.indexOfChild(container.findViewById(VIEW_ID_CONTENT)) + 1);

        this.videoTracker = new VpaidWebPlayer(mainHandler);
        this.videoTracker.initialize(context, this.vpaidUrl, this.adParameters, this.webView, this.renderState, adData.getRegistry());
        // Converts milliseconds to seconds, for example 15000 ms becomes 15.0.
        this.videoTracker.updateDuration((float)durationMs / 1000.0f);
        this.videoTracker.applyLayout(context, createCenterLayoutParams());
        this.videoTracker.setReplayListener(new VpaidWebPlayer.ReplayListener() {
            @Override
            public void onReplay() {
                showCover();
            }
        });
        // The touch controller is wired to the player only after the player is initialized and
        // laid out.
        this.touchGuard.setPlayer(this.videoTracker);
        // Loaded sends AdVideoStart, shown sends AdVideoFirstQuartile, hidden sends
        // AdVideoMidpoint and paused sends AdVideoThirdQuartile; the other callbacks send nothing.
        addViewTrackerListener(new ImpressionTracker.StateListener() {
            @Override
            public void onLoaded() {
                videoTracker.sendVpaidEvent("AdVideoStart");
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onPaused() {
                videoTracker.sendVpaidEvent("AdVideoThirdQuartile");
            }

            @Override
            public void onResumed() {

            }

            @Override
            public void onSkipped() {

            }

            @Override
            public void onShown() {
                videoTracker.sendVpaidEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onHidden() {
                videoTracker.sendVpaidEvent("AdVideoMidpoint");
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onOverlaysDetected(List<String> overlays) {

            }
        });

        // Failures while setting the path or loading are logged rather than thrown, so
        // attachToContainer still returns normally.
        try {
            videoTracker.setVideoPath(this.getVideoPath((VideoAsset)adData.getAsset(AssetSlot.VIDEO)));
            videoTracker.load();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Tagging the layout with VIEW_ID_CONTENT is what lets attachToContainer find it and place the
     * touch mask just above it.
     */
    protected RelativeLayout setupVideoLayout() {
        RelativeLayout videoView = new RelativeLayout(context);
        videoView.setLayoutParams(createCenterLayoutParams());
        videoView.setId(VIEW_ID_CONTENT);

        // Each call creates a new WebViewHelper and web view and replaces the ones held in the
        // fields.
        this.renderState = new WebViewHelper();
        this.webView = new CEWebView(context, false, false);
        this.webView.setLayoutParams(createCenterLayoutParams());
        videoView.addView(this.webView);

        return videoView;
    }

    @Override
    protected RelativeLayout.LayoutParams createContainerLayoutParams() {
        // Sizes the container exactly to adWidth by adHeight.
        return new RelativeLayout.LayoutParams(adWidth, adHeight);
    }

    @Override
    public View getAdViewForLayout() {
        // The web view, not the wrapping layout, is the view reported for layout.
        return this.webView;
    }

    @Override
    public void destroy() {
        // The player is destroyed before the superclass; if either step throws, the error is
        // logged and the remaining steps are skipped.
        try {
            if(this.videoTracker != null) {
                this.videoTracker.destroy();
            }
            super.destroy();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    protected boolean onPlaybackError(VideoPlayer2 player, final JSONObject data) {
        // The cover and the presenter event are posted to the main handler; without a handler they
        // are skipped, but the superclass still handles the error.
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        showCover();
                        if (presenter != null) {
                            presenter.sendEvent(data.toString());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        return super.onPlaybackError(player, data);
    }

    @Override
    protected String buildAdKey(AdFormat adFormat, Ad2 adData) {
        // Keeps an adKey that is already set and computes one through the superclass only when it
        // is null.
        return adKey == null ? super.buildAdKey(adFormat, adData) : adKey;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (this.videoTracker != null) {
            this.videoTracker.sendVpaidEvent("AdClickThru");
        }
    }

    @Override
    protected void notifyError(String msg) {
        super.notifyError(msg);
        if (this.videoTracker != null) {
            this.videoTracker.sendVpaidEvent("AdError");
        }
    }

    @Override
    protected void pauseAd() {
        // Pausing and resuming both report AdInteraction to the player after the superclass
        // handles the change.
        super.pauseAd();
        if (this.videoTracker != null) {
            this.videoTracker.sendVpaidEvent("AdInteraction");
        }
    }

    @Override
    protected void resumeAd() {
        super.resumeAd();
        if (this.videoTracker != null) {
            this.videoTracker.sendVpaidEvent("AdInteraction");
        }
    }

    @Override
    public void resizeAd(CEAdSize adSize) {
        super.resizeAd(adSize);
        // Runs after super.resizeAd, so the web view gets center layout parameters computed from
        // the state the superclass leaves behind.
        this.webView.setLayoutParams(this.createCenterLayoutParams());
    }

    /**
     * The constructor is package-private, so code outside this package creates the view through
     * this Factory.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad, AdViewFactory.AdEventListener  adEventListener) {
            return new VpaidVideoView(context, adFormat, ad, adEventListener);
        }
    }
}
