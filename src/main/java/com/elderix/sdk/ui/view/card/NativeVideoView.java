/*
 * Plays a video ad card inside a RelativeLayout and keeps its cover image, corner controls, replay
 * overlay and full-screen flip view in step with playback. attachToContainer builds the video
 * surface (a SurfaceView when SdkConfig.testMode is set, otherwise a VideoTextureView), the cover,
 * the controls and the overlay, and wires the tracker and state listeners. showIfReady runs
 * playRunnable, which either resumes playback on touchGuard under adKey or starts it fresh with
 * the surface, file path and stored position; player callbacks are posted back through
 * mainHandler. readyCheckRunnable polls every 33 until a frame is ready, then showEndCard starts
 * timeUpdateRunnable, which pulses every PlaybackListener in timers every 100. Stopping,
 * completion and errors lead to onPlaybackStopped, which resets the timers and shows the cover or
 * the replay overlay, while setSideUpMode rotates playback into a full-screen container built
 * through FlipTransition.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.vpaid.CompletionListener;
import com.elderix.sdk.vpaid.ErrorListener;
import com.elderix.sdk.vpaid.PreparedListener;
import com.elderix.sdk.vpaid.VideoPlayer2;
import com.elderix.sdk.ui.PlaybackPresenter;
import com.elderix.sdk.ui.impression.FlipTransition;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.FullScreenHost;
import com.elderix.sdk.ui.view.ad.PlaybackListener;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;
import com.elderix.sdk.ui.view.speaker.SpeakerView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ad view for the native video format; BaseAdView supplies touchGuard, adKey, presenter,
 * mainHandler, settings, timers and observers, which every method here reads or updates.
 */
public class NativeVideoView extends BaseAdView {

    // State
    private PlaybackPresenter endCard = null;
    /**
     * Read once in the constructor from I2WApi; its only use is shouldShowPrefetchHint, where a
     * non-empty value lets the prefetch hint appear.
     */
    private String videoUrl = null;
    /**
     * Set when a surface is created or a texture becomes available and cleared when the texture is
     * destroyed; showIfReady starts playback directly only if touchGuard is not prepared or this
     * is true.
     */
    private boolean surfaceAvailable = false;
    /**
     * Set by showEndCard and cleared by onPlaybackStopped; it decides whether an error posts a
     * stop and whether updateLayoutForWidth reveals the controls in wide layouts.
     */
    private boolean endCardShown = false;

    /**
     * Set by showIfReady and cleared by hideIfShown; readyCheckRunnable and startWhenReady do
     * nothing without it, and the surface callbacks start playback only while it is set.
     */
    private boolean playRequested = false;
    /**
     * On the texture path it turns true at the first texture update while this ad's source plays;
     * in test mode surfaceCreated sets it at once. readyCheckRunnable waits for it before
     * showEndCard hides the cover.
     */
    private boolean frameReady = false;

    // Views
    private VideoTextureView textureView = null;
    /**
     * Surface handed to touchGuard for inline playback: wrapped from the SurfaceTexture on the
     * texture path, taken from the holder in test mode, and null again after surfaceDestroyed.
     */
    private Surface surface = null;
    /**
     * Created only when the ad has a COVER asset, so every use checks it for null.
     */
    private ImageView coverImage = null;
    /**
     * Copy of the cover inside the full-screen container; showCover shows it instead of coverImage
     * while the view is side-up.
     */
    private ImageView endFrameImage = null;
    /**
     * Full-screen container built by the FlipTransition factory with id 201, the anchor id
     * addControls uses for full-screen icons.
     */
    private RelativeLayout videoContainer = null;
    /**
     * Audio buttons created by createAudioButton; onExpanded and onCollapsed walk this list to
     * switch their drawables.
     */
    private List<View> audioControls = new ArrayList<View>();

    // Side-up animation
    private String sideUpMode = "NONE";
    /**
     * True once the full-screen texture is available; it is what the factory's isReady reports,
     * and animateIn moves playback to textureSurface only when it holds.
     */
    private boolean textureAvailable = false;
    private Surface textureSurface = null;
    /**
     * Created anew by setupVideoLayout each time the inline texture becomes available, and
     * released and nulled in destroy.
     */
    private FlipTransition rotationAnimator = null;
    /**
     * animateIn rotates with the accelerating curve and animateOut with the decelerating one.
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    // Playback state
    private int currentPosition = 0;

    // Overlay controls
    private ImageView overlay = null;
    /**
     * Full-screen counterparts of overlay and watchAgainButton, created in the factory and shown
     * by showReplayOverlay while side-up.
     */
    private ImageView fullScreenOverlay = null;
    private ImageView watchAgainButton = null;
    private ImageView fullScreenWatchAgainButton = null;

    // Pending resume flag
    private boolean resumePending = false;
    /**
     * Cleared by showIfReady and set by the progress callback when auto repeat is off; while set,
     * stopVideo skips the snapshot and onPlaybackStopped shows the replay overlay.
     */
    private boolean prepared = false;
    /**
     * Defaults to true but the constructor turns it off in test mode; applyOptions and
     * setAutoRepeat can change it later, and all reads go through computeContentRect.
     */
    private boolean autoRepeat = true;

    // Duration
    private boolean durationPending = false;
    /**
     * -1 means not known yet; updatePosition rejects every position while it stays -1.
     */
    private int duration = -1;
    /**
     * Records, when auto repeat is off, whether the player was unmuted at the progress callback;
     * the replay handlers then call onCollapsed once to unmute again.
     */
    private boolean restoreAudio = false;

    // Audio toggle
    private AudioToggleButton audioButton = null;
    private AudioToggleButton prefetchHint = null;
    private CountdownTimerView countdownTimerView = null;

    // Surface (test mode)
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    // --- Runnables ---

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (touchGuard != null && (!touchGuard.isPrepared() || surface != null)) {
                    // Resuming is tried only while touchGuard's current source is still this ad;
                    // otherwise a pending resume is dropped and a fresh start follows.
                    if (touchGuard.isCurrentSource(adKey)) {
                        if (resumePending) {
                            // In test mode textureView is null, so a prepared player cannot resume
                            // here; the flag is dropped and the code falls through to a fresh
                            // play.
                            if (touchGuard.isPrepared() && textureView == null) {
                                resumePending = false;
                            } else if (!touchGuard.isPrepared() || textureView.isAvailable()) {
                                // Mute follows expanded before resuming, and the surface is
                                // reattached only for a prepared player, because a recreated
                                // texture gives a new Surface.
                                touchGuard.setMuted(expanded);

                                if (touchGuard.isPrepared()) {
                                    touchGuard.setSurface(surface);
                                }

                                touchGuard.resume(adKey);
                                resumePending = false;
                                startWhenReady();
                                if (presenter != null) {
                                    presenter.notifyVideoCompleted();
                                }
                                // Returning skips the stop and fresh play below, which would
                                // otherwise restart from currentPosition.
                                return;
                            }
                        }
                    } else {
                        resumePending = false;
                    }

                    // A source still playing under adKey is stopped so the play call below starts
                    // from a clean state.
                    if (touchGuard.isPlayingSource(adKey)) {
                        touchGuard.stop(adKey);
                    }

                    VideoAsset videoAsset = (VideoAsset) adData.getAsset(AssetSlot.VIDEO);
                    // Every progress callback is posted to mainHandler and dropped when
                    // mainHandler is null; the position it carries goes to
                    // presenter.reportCompletion.
                    VideoPlayerController.ProgressListener progressListener = new VideoPlayerController.ProgressListener() {
                        @Override
                        public void onProgress(final int position) {
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Each callback rewinds to 0 and, unless destroyed,
                                            // reloads the cover and clears frameReady so the next
                                            // pass waits for a new frame.
                                            currentPosition = 0;
                                            if (coverImage != null) {
                                                frameReady = false;
                                                if (!finished) {
                                                    loadImage(AssetSlot.COVER, coverImage);
                                                }
                                            }

                                            // With auto repeat off the card records whether audio
                                            // was on, marks itself prepared, rebuilds adKey from
                                            // adType and adData, then hides; hideIfShown's stop
                                            // path then checks touchGuard against the rebuilt key.
                                            if (!computeContentRect()) {
                                                restoreAudio = !touchGuard.isMuted();
                                                prepared = true;
                                                adKey = buildAdKey(adType, adData);
                                                hideIfShown();
                                            }

                                            // With auto repeat on, presenter and endCard get the
                                            // extra pause and full-screen-exit notices on top of
                                            // the completion report and mute notice.
                                            if (presenter != null) {
                                                presenter.reportCompletion(position);
                                                if (computeContentRect()) {
                                                    presenter.notifyVideoPaused();
                                                }
                                            }

                                            if (endCard != null) {
                                                endCard.notifyMute();
                                                if (computeContentRect()) {
                                                    endCard.notifyFullScreenExit();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                });
                            }
                        }
                    };

                    // Both branches pass the same arguments except the video target: the
                    // SurfaceHolder in test mode, the Surface otherwise. Volume is 0 while
                    // expanded and 1 otherwise, and the auto repeat value from computeContentRect
                    // is passed along.
                    if (SdkConfig.testMode) {
                        float volume = expanded ? 0.0f : 1.0f;
                        touchGuard.play(presenter, adKey, surfaceHolder, volume,
                                getVideoPath(videoAsset), computeContentRect(), currentPosition,
                                playbackStartListener, playbackEndListener,
                                playbackErrorListener, progressListener);
                    } else {
                        float volume = expanded ? 0.0f : 1.0f;
                        touchGuard.play(presenter, adKey, surface, volume,
                                getVideoPath(videoAsset), computeContentRect(), currentPosition,
                                playbackStartListener, playbackEndListener,
                                playbackErrorListener, progressListener);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Readiness from the player is posted to mainHandler, where startWhenReady begins the frame
     * check if playback is still requested.
     */
    private PreparedListener playbackStartListener = new PreparedListener() {
        @Override
        public void onPrepared(VideoPlayer2 player) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startWhenReady();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Completion is posted to mainHandler and ends in onPlaybackStopped through setCueProvider.
     */
    private CompletionListener playbackEndListener = new CompletionListener() {
        @Override
        public void onCompleted(VideoPlayer2 player) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setCueProvider(player);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Delegates to onPlaybackError; destroy nulls this field, so plays issued after destroy
     * receive null here.
     */
    private ErrorListener playbackErrorListener = new ErrorListener() {
        @Override
        public boolean handleError(VideoPlayer2 player, JSONObject error) {
            return onPlaybackError(player, error);
        }
    };

    /**
     * Polls touchGuard about 30 times a second until playback is visible. It stops without
     * rescheduling if touchGuard or mainHandler is null or play is no longer requested, and hides
     * the card if another source has taken touchGuard.
     */
    private Runnable readyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (touchGuard == null || mainHandler == null || !playRequested) {
                    return;
                }

                if (!touchGuard.isCurrentSource(adKey)) {
                    hideIfShown();
                } else {
                    if (touchGuard.isPlayingSource(adKey)) {
                        // Read the duration once the player reports it
                        if (duration == -1 || durationPending) {
                            durationPending = false;
                            int playerDuration = touchGuard.getDuration();
                            if (playerDuration > 0) {
                                duration = playerDuration;
                                if (countdownTimerView != null) {
                                    countdownTimerView.setDuration(duration);
                                }
                                if (endCard != null) {
                                    endCard.setThreshold(duration);
                                }
                            }
                        }

                        // When touchGuard is not prepared there is no frame to wait for, so the
                        // end card is shown on the first check while playing.
                        if (!touchGuard.isPrepared() || frameReady) {
                            showEndCard();
                            return;
                        }
                    }

                    // Reposted while the source is current but not yet playing or not yet showing
                    // a frame.
                    mainHandler.postDelayed(readyCheckRunnable, 33);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Runs every 100 while this ad owns touchGuard: refreshes currentPosition, marks the
     * impression once playback is audible, and pulses each timer. When the source is lost it hides
     * the card and does not repost, which ends the loop.
     */
    private Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (touchGuard != null && touchGuard.isCurrentSource(adKey)) {
                    updatePosition();

                    // The impression is set only once: while playing this source, unmuted, and not
                    // yet sent.
                    if (presenter != null && touchGuard.isPlayingSource(adKey)
                            && !presenter.isImpressionSent() && !touchGuard.isMuted()) {
                        presenter.setImpressionSent(true);
                    }

                    if (timers != null) {
                        for (PlaybackListener timer : timers) {
                            timer.pulse(currentPosition);
                        }
                    }

                    if (mainHandler != null) {
                        mainHandler.postDelayed(timeUpdateRunnable, 100);
                    }
                } else {
                    hideIfShown();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Package-private; instances come from Factory. timers and observers are new lists here, so
     * every later add lands in this view's own lists.
     */
    NativeVideoView(Context context, AdFormat adType, Ad2 adData, AdViewFactory.AdEventListener listener) {
        super(context, adType, adData, listener);

        timers = new ArrayList<>();
        observers = new ArrayList<>();

        videoUrl = I2WApi.getInstance(this.context).getAdBreakId();

        if (SdkConfig.testMode) {
            // Test mode starts with auto repeat off, but applyOptions or setAutoRepeat can turn it
            // back on.
            autoRepeat = false;
        }
    }

    /**
     * Builds the whole card in a fixed order: video view first, then controls, then the cover on
     * top, then overlay and watch-again button above those.
     */
    @Override
    public void attachToContainer(RelativeLayout layout) {
        super.attachToContainer(layout);

        container = layout;
        container.setBackgroundColor(Color.BLACK);

        // A fixed ad size sets the container to adSize's width and height; if either side is
        // automatic, the adWidth and adHeight fields are used instead.
        resizeAd(getAdSize());

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) container.getLayoutParams();

        if (params != null) {
            if (!adSize.isAutoWidth() && !adSize.isAutoHeight()) {
                params.width = adSize.getWidth();
                params.height = adSize.getHeight();
            } else {
                params.width = adWidth;
                params.height = adHeight;
            }

            container.setLayoutParams(params);
        }

        // The cover shares the centred layout of the video view, scaled FIT_XY over it, and is
        // loaded right away so it covers the surface before any frame arrives.
        View videoView = createVideoView();
        params = createCenterLayoutParams();

        if (adData.hasAsset(AssetSlot.COVER)) {
            coverImage = new ImageView(context);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            coverImage.setLayoutParams(params);
            loadImage(AssetSlot.COVER, coverImage);
        }

        // On timeout the player is stopped for the old key, adKey is rebuilt and the view rewinds,
        // reloading the cover unless destroyed.
        presenter.setTimeoutListener(new ImpressionTracker.TimeoutListener() {
            @Override
            public void onTimeout() {
                if (touchGuard != null && touchGuard.isCurrentSource(adKey)) {
                    touchGuard.stop(adKey);
                }
                adKey = buildAdKey(adType, adData);
                currentPosition = 0;
                frameReady = false;
                if (coverImage != null && !finished) {
                    loadImage(AssetSlot.COVER, coverImage);
                }
            }
        });

        // Each tracker callback forwards to exactly one adListener method and does nothing when
        // adListener is null; keep the pairs as written, for example onShown calls onReplay and
        // onClicked calls showControls.
        addViewTrackerListener(new ImpressionTracker.StateListener() {
            @Override
            public void onLoaded() {
                if (adListener != null) {
                    adListener.onVideoCompleted();
                }
            }

            @Override
            public void onShown() {
                if (adListener != null) {
                    adListener.onReplay();
                }
            }

            @Override
            public void onHidden() {
                if (adListener != null) {
                    adListener.onCountdownTick();
                }
            }

            @Override
            public void onPaused() {
                if (adListener != null) {
                    adListener.onExpand();
                }
            }

            @Override
            public void onResumed() {
                if (adListener != null) {
                    adListener.onCollapse();
                }
            }

            @Override
            public void onCompleted() {
                if (adListener != null) {
                    adListener.onUnmute();
                }
            }

            @Override
            public void onSkipped() {
                if (adListener != null) {
                    adListener.hideControls();
                }
            }

            @Override
            public void onClicked() {
                if (adListener != null) {
                    adListener.showControls();
                }
            }

            @Override
            public void onFailed() {
                if (adListener != null) {
                    adListener.onFullScreenEnter();
                }
            }

            @Override
            public void onOverlaysDetected(List<String> overlays) {
                if (adListener != null) {
                    adListener.reportProgress(overlays);
                }
            }
        });

        // presenter and endCard join timers before addControls adds the countdown, so pulse and
        // reset reach them in that order.
        endCard = PlaybackPresenter.create(adData, adListener);

        timers.add(presenter);
        timers.add(endCard);

        layout.addView(videoView);
        // addControls adds the inline controls hidden; they appear only through hideCover,
        // showEndCard or updateLayoutForWidth.
        addControls(layout, false);

        if (coverImage != null) {
            layout.addView(coverImage);
        }

        // Video touches are routed through handleTouch only when autoControlVolume is set: on the
        // SurfaceView in test mode, or on the texture view when touchGuard is prepared, in which
        // case the container also gets adTouchListener.
        if (autoControlVolume) {
            if (SdkConfig.testMode) {
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return handleTouch(view, event);
                    }
                });
            } else if (touchGuard.isPrepared()) {
                textureView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return handleTouch(view, event);
                    }
                });

                layout.setOnTouchListener(adTouchListener);
            }
        }

        // The inline overlay and watch-again button are built only when auto repeat is off at
        // attach time; later changes to autoRepeat do not create them.
        if (!computeContentRect()) {
            overlay = createOverlay();
            watchAgainButton = createWatchAgainButton();
        }

        ViewUtils2.addViews(layout, new View[] { overlay, watchAgainButton });

        // Before the container is laid out getWidth returns 0, which takes the narrow branch for
        // any positive design height; on the texture path the layout listener calls this again
        // with the real width.
        updateLayoutForWidth(container.getWidth());
    }

    /**
     * Forwards to adTouchListener only when the container's click was not handled and the view is
     * not side-up; otherwise the event is reported as not consumed.
     */
    boolean handleTouch(View view, MotionEvent event) {
        if (!container.performClick() && sideUpMode.equals("NONE")) {
            return adTouchListener.onTouch(view, event);
        }
        return false;
    }

    /**
     * Called each time the inline texture becomes available; it builds a FlipTransition sized to
     * the screen and a factory for the full-screen container it rotates into.
     */
    private void setupVideoLayout() {
        rotationAnimator = new FlipTransition(context, textureView,
                settings.getSize(LayoutSizes.SizeKey.SCREEN_W),
                settings.getSize(LayoutSizes.SizeKey.SCREEN_H));

        rotationAnimator.setFactory(new FlipTransition.ViewFactory() {
            @Override
            public RelativeLayout createContainer(ViewGroup parent, TextureView textureView,
                    FlipTransition.Position position) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                VideoTextureView newTextureView = new VideoTextureView(context);
                newTextureView.setOnTouchListener(adTouchListener);
                newTextureView.setLayoutParams(params);
                newTextureView
                        .setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                            @Override
                            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                    int width, int height) {
                            }

                            @Override
                            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                            }

                            @Override
                            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                                return false;
                            }

                            @Override
                            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                    int width, int height) {
                                textureSurface = new Surface(surfaceTexture);
                                textureAvailable = true;

                                if (!sideUpMode.equals("NONE")) {
                                    if (sideUpMode.equals("LEFT_SIDE_UP")) {
                                        animateIn(FlipTransition.rotateTo);
                                    } else if (sideUpMode.equals("RIGHT_SIDE_UP")) {
                                        animateIn(FlipTransition.rotateFrom);
                                    }
                                } else {
                                    animateOut();
                                }
                            }
                        });

                videoContainer = new RelativeLayout(context);

                // The container starts at the inline texture's size and position, so the rotation
                // begins from where the inline video sits.
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        textureView.getWidth(), textureView.getHeight());
                containerParams.topMargin = position.y;
                containerParams.leftMargin = position.x;

                videoContainer.setId(201);
                videoContainer.setLayoutParams(containerParams);
                videoContainer.addView(newTextureView);

                addControls(videoContainer, true);

                // Scale from design size to the inline size; for example a 540x304 texture with a
                // 1080x608 design gives 0.5 and 0.5, applied only to FULL_SCREEN observers.
                double scaleW = (double) textureView.getWidth() / settings.getDesignWidth();
                double scaleH = (double) textureView.getHeight() / settings.getDesignHeight();

                resizeOverlays(scaleW, scaleH, FullScreenHost.DisplayMode.FULL_SCREEN);

                // End frame and full-screen overlay use the design width and height, not the
                // inline size.
                params = new RelativeLayout.LayoutParams(settings.getDesignWidth(), settings.getDesignHeight());

                // End-frame image
                endFrameImage = new ImageView(context);
                endFrameImage.setLayoutParams(params);
                endFrameImage.setVisibility(View.GONE);
                loadImage(AssetSlot.COVER, endFrameImage);
                videoContainer.addView(endFrameImage);

                // Full-screen overlay
                fullScreenOverlay = new ImageView(context);
                fullScreenOverlay.setBackgroundColor(Color.BLACK);
                fullScreenOverlay.setLayoutParams(params);
                // Alpha 128 of 255 makes the black overlay about half transparent.
                fullScreenOverlay.getBackground().setAlpha(128);
                fullScreenOverlay.setVisibility(View.GONE);
                fullScreenOverlay.setEnabled(false);
                fullScreenOverlay.setClickable(false);
                videoContainer.addView(fullScreenOverlay);

                // Full-screen watch again
                int btnW = (int) (settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_WIDTH) *
                        ((double) textureView.getHeight() / settings.getDesignHeight()));

                fullScreenWatchAgainButton = new ImageView(context);

                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnW, btnW);
                btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                fullScreenWatchAgainButton.setLayoutParams(btnParams);
                fullScreenWatchAgainButton.setVisibility(View.GONE);
                fullScreenWatchAgainButton.setBackgroundDrawable(
                        resourceLoader.loadDrawable("btn_watch_again.png"));
                // Replay from full screen reports the replay and retries showIfReady, which only
                // checks the inline watchAgainButton before showing.
                fullScreenWatchAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.reportReplay();
                        }
                        showIfReady();
                    }
                });
                videoContainer.addView(fullScreenWatchAgainButton);

                parent.addView(videoContainer);

                return videoContainer;
            }

            @Override
            public boolean isReady() {
                return textureAvailable;
            }
        });
    }

    /**
     * Moves playback to the full-screen Surface when it exists, then rotates to targetTheta; the
     * container takes clicks from the start of the rotation.
     */
    private void animateIn(float targetTheta) {
        if (textureAvailable) {
            touchGuard.reattachSurface(textureSurface);
        }

        rotationAnimator.animateIn(targetTheta, accelerateInterpolator,
                new FlipTransition.TransitionListener() {
                    @Override
                    public void onTransitionStart() {
                        if (videoContainer != null) {
                            videoContainer.setClickable(true);
                        }
                    }

                    @Override
                    public void onTransitionEnd() {
                    }
                });
    }

    /**
     * Always moves playback back to the inline surface before rotating out, and stops the
     * container taking clicks as the rotation starts.
     */
    private void animateOut() {
        touchGuard.reattachSurface(surface);

        rotationAnimator.animateOut(decelerateInterpolator,
                new FlipTransition.TransitionListener() {
                    @Override
                    public void onTransitionStart() {
                        if (videoContainer != null) {
                            videoContainer.setClickable(false);
                        }
                    }

                    @Override
                    public void onTransitionEnd() {
                    }
                });
    }

    @Override
    public boolean showIfReady() {
        boolean shown = false;

        if ((watchAgainButton == null || watchAgainButton.getVisibility() != View.VISIBLE) &&
                super.showIfReady()) {
            playRequested = true;
            prepared = false;

            // Plays now only if touchGuard needs no surface or one is available and this ad is not
            // already playing; otherwise the surface callbacks start it because playRequested is
            // set. The return value is true even when playback is deferred.
            if (!touchGuard.isPrepared() || surfaceAvailable) {
                if (!touchGuard.isPlayingSource(adKey)) {
                    playVideo();
                }
            }

            shown = true;
        }

        return shown;
    }

    @Override
    public boolean hideIfShown() {
        boolean hidden = false;

        if (super.hideIfShown()) {
            onExpanded();

            if (mainHandler != null) {
                mainHandler.removeCallbacks(playRunnable);
                mainHandler.removeCallbacks(readyCheckRunnable);
            }

            // stopVideo runs only if playback was requested; its onPlaybackStopped also removes
            // timeUpdateRunnable.
            if (playRequested) {
                stopVideo();
            }

            playRequested = false;
            hidden = true;
        }

        return hidden;
    }

    /**
     * Joins the storage root path and the asset's file name by plain concatenation, with no
     * separator added.
     */
    protected String getVideoPath(VideoAsset videoAsset) {
        StorageManager storageManager = StorageManager.getInstance(context);
        return storageManager.getRootPath() + videoAsset.getFileName();
    }

    @Override
    public void destroy() {
        finished = true;
        clearCover();

        if (textureView != null) {
            textureView.release();
        }

        if (rotationAnimator != null) {
            rotationAnimator.release();
            rotationAnimator = null;
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        // The Surface is released here only in test mode.
        if (SdkConfig.testMode && surface != null) {
            surface.release();
        }

        playbackErrorListener = null;

        if (touchGuard != null) {
            touchGuard.stop(adKey);
        }

        super.destroy();
    }

    /**
     * With a prepared touchGuard the frame check runs at once; otherwise it is delayed 150 on
     * mainHandler. Nothing happens unless playback is requested.
     */
    private void startWhenReady() {
        if (playRequested) {
            if (touchGuard.isPrepared()) {
                readyCheckRunnable.run();
            } else if (mainHandler != null) {
                mainHandler.postDelayed(readyCheckRunnable, 150);
            }
        }
    }

    /**
     * The player argument is not used; completion simply becomes onPlaybackStopped.
     */
    private void setCueProvider(VideoPlayer2 player) {
        onPlaybackStopped();
    }

    @Override
    public void applyOptions(Map<String, Object> map) {
        super.applyOptions(map);

        if (map != null) {
            for (String key : map.keySet()) {
                try {
                    if (key.equals("VIDEO_AUTO_REPEAT")) {
                        autoRepeat = (Boolean) map.get(key);
                    }
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Returns autoRepeat; every caller in this view uses it as the auto repeat switch.
     */
    protected boolean computeContentRect() {
        return autoRepeat;
    }

    /**
     * Runs once playback shows a frame: starts the 100 position loop, notifies endCard and
     * presenter with the mute state taken from expanded, swaps cover and replay overlay for the
     * controls and frees the cover bitmap.
     */
    protected void showEndCard() {
        endCardShown = true;

        if (mainHandler != null) {
            mainHandler.post(timeUpdateRunnable);
        }

        if (endCard != null) {
            endCard.notifyFullScreenExit();
        }

        if (presenter != null) {
            presenter.notifyVideoPaused();
            if (expanded) {
                presenter.notifyMuted();
            } else {
                presenter.notifyUnmuted();
            }
        }

        hideCover();
        hideReplayOverlay();
        clearCover();

        // With snapshot on detach enabled, the texture view can keep a last frame if it leaves the
        // window; stopVideo turns this off again.
        if (textureView != null) {
            textureView.setSnapshotOnDetach(true);
        }
    }

    /**
     * Common stop path: resets every timer and cancels both polling loops, then picks what to show
     * over the stopped video.
     */
    protected void onPlaybackStopped() {
        endCardShown = false;

        if (timers != null) {
            for (PlaybackListener timer : timers) {
                timer.reset();
            }
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacks(readyCheckRunnable);
            mainHandler.removeCallbacks(timeUpdateRunnable);
        }

        // A run that finished with auto repeat off gets the cover plus replay overlay; otherwise
        // the cover alone is shown when touchGuard is null, when it is prepared and now serves
        // another source, or in test mode, as && binds tighter than ||.
        if (prepared && !computeContentRect()) {
            showCover();
            showReplayOverlay();
        } else if (touchGuard == null || touchGuard.isPrepared() && !touchGuard.isCurrentSource(adKey)
                || SdkConfig.testMode) {
            showCover();
        }
    }

    /**
     * Logs the error and, only if the end card was shown, posts onPlaybackStopped; it always
     * returns true to the player.
     */
    protected boolean onPlaybackError(VideoPlayer2 player, JSONObject error) {
        Logger.log("NATIVE_VIDEO_PLAYER", "onError, %s", new Object[] { error.toString() });

        if (endCardShown && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onPlaybackStopped();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    /**
     * Runs playRunnable directly on the caller's thread, not through mainHandler.
     */
    private void playVideo() {
        Logger.log("NATIVE_VIDEO_PLAYER", "play video", new Object[0]);
        playRunnable.run();
    }

    /**
     * Pauses only if this ad owns touchGuard; the stop notice, resumePending and onPlaybackStopped
     * follow in every case.
     */
    private void stopVideo() {
        Logger.log("NATIVE_VIDEO_PLAYER", "stop video", new Object[0]);

        if (touchGuard != null && touchGuard.isCurrentSource(adKey)) {
            touchGuard.pause(adKey);

            // Before the run has finished, the last frame from the texture view becomes the cover
            // and is tagged LATEST; a missing or recycled snapshot falls back to the cover asset.
            if (!prepared && coverImage != null && textureView != null) {
                Bitmap bitmap = textureView.getSnapshot();
                if (bitmap != null && !bitmap.isRecycled()) {
                    coverImage.setTag(BaseAdView.CoverState.LATEST);
                    coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    loadImage(AssetSlot.COVER, coverImage);
                }
                showCover();
            }
        }

        if (presenter != null) {
            presenter.notifyVideoStopped();
        }

        // Set even when another source owns touchGuard; playRunnable clears it in that case.
        resumePending = true;

        if (textureView != null) {
            textureView.setSnapshotOnDetach(false);
        }

        onPlaybackStopped();
    }

    /**
     * Shows the inline cover, or the end frame while side-up, and hides all corner controls.
     */
    protected void showCover() {
        if (!isSideUp()) {
            ViewUtils2.setVisibility(View.VISIBLE, new View[] { coverImage });
        } else {
            ViewUtils2.setVisibility(View.VISIBLE, new View[] { endFrameImage });
        }
        ViewUtils2.setVisibility(View.GONE, audioButton, countdownTimerView, prefetchHint, topRightView, bottomLeftView);
    }

    /**
     * Hides both cover images and reveals the corner controls.
     */
    private void hideCover() {
        ViewUtils2.setVisibility(View.GONE, coverImage, endFrameImage);
        ViewUtils2.setVisibility(View.VISIBLE, audioButton, countdownTimerView, prefetchHint, topRightView, bottomLeftView);
    }

    /**
     * Chooses the inline or full-screen overlay and button by side-up state.
     */
    private void showReplayOverlay() {
        if (!isSideUp()) {
            ViewUtils2.setVisibility(View.VISIBLE, overlay, watchAgainButton);
        } else {
            ViewUtils2.setVisibility(View.VISIBLE, fullScreenOverlay, fullScreenWatchAgainButton);
        }
    }

    private void hideReplayOverlay() {
        ViewUtils2.setVisibility(View.GONE, overlay, watchAgainButton, fullScreenOverlay, fullScreenWatchAgainButton);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onExpanded() {
        expanded = true;

        if (touchGuard != null && touchGuard.isPlayingSource(adKey)) {
            touchGuard.setMuted(expanded);
            if (presenter != null) {
                presenter.notifyMuted();
            }
        }

        for (View view : audioControls) {
            if (view instanceof SpeakerView) {
                ((SpeakerView) view).showMuted();
                continue;
            }
            if (view.getId() != 100 && view.getId() != 101) {
                continue;
            }
            view.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
        }
    }

    @Override
    public void onCollapsed() {
        expanded = false;

        if (touchGuard != null && touchGuard.isPlayingSource(adKey)) {
            touchGuard.setMuted(expanded);
            if (presenter != null) {
                presenter.notifyUnmuted();
            }
        }

        for (View view : audioControls) {
            if (view instanceof SpeakerView) {
                ((SpeakerView) view).showUnmuted();
                continue;
            }
            if (view.getId() != 100 && view.getId() != 101) {
                continue;
            }
            view.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
        }
    }

    @Override
    public void setSideUpMode(String sideUpMode) {
        if (sideUpMode != null && !this.sideUpMode.equals(sideUpMode)) {
            this.sideUpMode = sideUpMode;

            if (this.sideUpMode.equals("LEFT_SIDE_UP")) {
                animateIn(FlipTransition.rotateTo);
            } else if (this.sideUpMode.equals("RIGHT_SIDE_UP")) {
                animateIn(FlipTransition.rotateFrom);
            } else {
                animateOut();
            }
        }
    }

    @Override
    public boolean isSideUp() {
        return !sideUpMode.equals("NONE");
    }

    /**
     * Id 100 marks a full-screen button and 101 an inline one; onExpanded and onCollapsed restyle
     * views by these ids. The starting drawable follows expanded.
     */
    private AudioToggleButton createAudioButton(boolean fullScreen) {
        int size = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_SPEAKER_SIZE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        AudioToggleButton button = new AudioToggleButton(context, size, size,
                fullScreen ? FullScreenHost.DisplayMode.FULL_SCREEN : FullScreenHost.DisplayMode.NORMAL);
        button.setId(fullScreen ? 100 : 101);
        button.setLayoutParams(params);
        button.setScaleType(ImageView.ScaleType.FIT_START);
        button.setBackgroundDrawable(
                resourceLoader.loadDrawable(expanded ? "stream_audio_off.png" : "stream_audio_on.png"));
        button.setOnTouchListener(adTouchListener);

        // observers receive resize calls by display mode; audioControls receives mute changes.
        observers.add(button);
        audioControls.add(button);

        return button;
    }

    private AudioToggleButton createPrefetchHint(boolean fullScreen) {
        int width = settings.getSize(LayoutSizes.SizeKey.M_TAG_W);
        int height = settings.getSize(LayoutSizes.SizeKey.MQ_TAG_H);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
        params.rightMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

        // The hint sits top right at 80% opacity and is registered only for resizing.
        AudioToggleButton hint = createImageView(width, height, params,
                fullScreen ? FullScreenHost.DisplayMode.FULL_SCREEN : FullScreenHost.DisplayMode.NORMAL);
        hint.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        ViewHelper.setAlpha(hint, 0.8F);

        observers.add(hint);

        return hint;
    }

    private CountdownTimerView createCountdown(boolean fullScreen, boolean hideSpeaker,
            boolean showPrefetchHint) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Starts from the asset's duration, or 0 without a video asset; readyCheckRunnable later
        // sets the player's value.
        int videoDuration = adData.hasAsset(AssetSlot.VIDEO)
                ? ((VideoAsset) adData.getAsset(AssetSlot.VIDEO)).getDuration() : 0;

        CountdownTimerView countdown = new CountdownTimerView(context, videoDuration,
                settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE),
                fullScreen ? FullScreenHost.DisplayMode.FULL_SCREEN : FullScreenHost.DisplayMode.NORMAL);

        // Without the prepfetch hint the countdown takes the top right corner, right-aligned; with
        // the hint it moves to the top left, using the plain margin when the speaker is hidden and
        // the speaker-countdown height and left margin when it is shown.
        if (!showPrefetchHint) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            params.rightMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            countdown.setAlign(Paint.Align.RIGHT);
        } else if (hideSpeaker) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.topMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            params.leftMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.height = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            params.leftMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
        }

        countdown.setLayoutParams(params);

        // The countdown is pulsed with positions and reset on stop through timers.
        timers.add(countdown);
        observers.add(countdown);

        return countdown;
    }

    private boolean shouldShowPrefetchHint() {
        return !hideWifiTag && !StringUtils2.isEmpty(videoUrl);
    }

    private boolean shouldShowAudioButton() {
        return !hideSpeaker;
    }

    /**
     * Each call creates a new set of control views and overwrites the fields, then adds them
     * hidden to layout.
     */
    private void addControls(RelativeLayout layout, boolean fullScreen) {
        boolean showPrefetchHint = shouldShowPrefetchHint();

        if (shouldShowAudioButton()) {
            audioButton = createAudioButton(fullScreen);
        }

        if (showPrefetchHint) {
            prefetchHint = createPrefetchHint(fullScreen);
        }

        if (!hideCountdown) {
            countdownTimerView = createCountdown(fullScreen, hideSpeaker, showPrefetchHint);
        }

        // Icons anchor to id 0 for a fixed ad size, to the video view when either side is
        // automatic, and to the full-screen container (id 201) in full screen.
        int anchorId;
        if (!adSize.isAutoWidth() && !adSize.isAutoHeight()) {
            anchorId = 0;
        } else {
            anchorId = VIEW_ID_CONTENT;
        }

        if (fullScreen) {
            anchorId = 201;
        }

        if (!hideAdIcon) {
            topRightView = createAdIcon(fullScreen, anchorId);
        }

        if (!hideSponsorIcon) {
            bottomLeftView = createSponsorIcon(settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG), fullScreen, anchorId, false, false);
        }

        ViewUtils2.addViews(layout, new View[] { audioButton, countdownTimerView, prefetchHint, topRightView, bottomLeftView });
        ViewUtils2.setVisibility(View.GONE, audioButton, countdownTimerView, prefetchHint, topRightView, bottomLeftView);
    }

    private void resizeOverlays(double scaleW, double scaleH, FullScreenHost.DisplayMode mode) {
        // Only observers whose display mode equals mode are resized, so inline and full-screen
        // controls scale apart.
        for (FullScreenHost host : observers) {
            if (host.getDisplayMode() == mode) {
                host.onScreenResized(scaleW, scaleH);
            }
        }
    }

    /**
     * Black at alpha 128, hidden and not clickable; updateLayoutForWidth makes it the replay
     * target in narrow layouts.
     */
    private ImageView createOverlay() {
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(createOverlayLayoutParams());
        view.getBackground().setAlpha(128);
        view.setVisibility(View.GONE);
        view.setEnabled(false);
        view.setClickable(false);
        return view;
    }

    private AudioToggleButton createWatchAgainButton() {
        AudioToggleButton button = new AudioToggleButton(context,
                settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_WIDTH),
                settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_HEIGHT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_WIDTH),
                settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_HEIGHT));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Besides centring, the top margin adds half the spare height: adHeight 250 and a button
        // height of 100 give 75.
        params.topMargin = (adHeight - settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_HEIGHT)) / 2;

        button.setLayoutParams(params);
        button.setVisibility(View.GONE);
        button.setBackgroundDrawable(resourceLoader.loadDrawable("btn_watch_again.png"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.reportReplay();
                }
                // The overlay is hidden before showIfReady, which would refuse while the
                // watch-again button is still visible.
                if (restoreAudio) {
                    restoreAudio = false;
                    onCollapsed();
                }
                hideReplayOverlay();
                showIfReady();
            }
        });

        return button;
    }

    /**
     * Does nothing unless both the cover and the texture view exist, so it never runs in test
     * mode; it detaches and drops the cover drawable, tags it NONE and recycles the stored
     * snapshot.
     */
    private void clearCover() {
        if (coverImage != null && textureView != null) {
            Drawable background = coverImage.getBackground();
            if (background != null) {
                background.setCallback(null);
            }
            coverImage.setBackgroundDrawable(null);
            coverImage.setTag(BaseAdView.CoverState.NONE);
            textureView.recycleSnapshot();
        }
    }

    /**
     * Reports the cover's layout width, or 0 with no cover or no layout params; getCoverHeight
     * works the same way.
     */
    @Override
    public int getCoverWidth() {
        return coverImage != null && coverImage.getLayoutParams() != null
                ? coverImage.getLayoutParams().width : 0;
    }

    @Override
    public int getCoverHeight() {
        return coverImage != null && coverImage.getLayoutParams() != null
                ? coverImage.getLayoutParams().height : 0;
    }

    protected void updateLayoutForWidth(int width) {
        // Narrow when width is under half the design height: with a design height of 608, a width
        // of 300 gives 0.49 and is narrow, while 304 gives exactly 0.5 and is not.
        if ((float) width / settings.getDesignHeight() < 0.5F) {
            // Narrow layouts hide the controls and the button but leave overlay as is, making the
            // whole overlay a replay target that also restores audio.
            ViewUtils2.setVisibility(View.GONE, audioButton, countdownTimerView, prefetchHint, overlayView,
                    watchAgainButton, bottomLeftView);

            if (overlay != null) {
                overlay.setEnabled(true);
                overlay.setClickable(true);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.reportReplay();
                        }
                        if (restoreAudio) {
                            restoreAudio = false;
                            onCollapsed();
                        }
                        showIfReady();
                    }
                });
            }
        } else {
            // In wide layouts the overlay stops taking clicks; if it is showing, the watch-again
            // button returns and the controls stay hidden.
            if (overlay != null) {
                overlay.setEnabled(false);
                overlay.setClickable(false);
                overlay.setOnClickListener(null);

                if (overlay.getVisibility() == View.VISIBLE) {
                    ViewUtils2.setVisibility(View.VISIBLE, new View[] { watchAgainButton });
                    ViewUtils2.setVisibility(View.GONE, audioButton, countdownTimerView, prefetchHint, bottomLeftView);
                }
            }

            // Runs after the overlay check, so once the end card is shown the controls become
            // visible again.
            if (endCardShown) {
                ViewUtils2.setVisibility(View.VISIBLE, audioButton, countdownTimerView, prefetchHint, bottomLeftView);
            }
        }
    }

    private void updatePosition() {
        if (touchGuard != null && touchGuard.isPlayingSource(adKey)) {
            int position = touchGuard.getPosition();
            // Readings outside 0 to duration are dropped and currentPosition keeps its last value;
            // while duration is -1 even a reading of 0 fails the check.
            if (position >= 0 && position <= duration) {
                currentPosition = position;
            }
        }
    }

    /**
     * In test mode a SurfaceView whose holder callbacks manage the surface; otherwise a
     * VideoTextureView whose texture callbacks do, and which re-runs updateLayoutForWidth on every
     * layout change.
     */
    protected View createVideoView() {
        RelativeLayout.LayoutParams params = createCenterLayoutParams();
        View videoView;

        if (SdkConfig.testMode) {
            surfaceView = new SurfaceView(context);
            surfaceView.setId(VIEW_ID_CONTENT);
            surfaceView.setLayoutParams(params);

            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surface.release();
                    surface = null;
                    Logger.debug(NativeVideoView.this + " surfaceDestroyed ");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surface = holder.getSurface();
                    surfaceAvailable = true;
                    // A SurfaceView gives no per-frame updates, so the frame counts as ready as
                    // soon as the surface exists.
                    frameReady = true;
                    Logger.debug(NativeVideoView.this + " surfaceCreated");
                    if (playRequested) {
                        playVideo();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }
            };

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(surfaceCallback);

            videoView = surfaceView;
        } else {
            textureView = new VideoTextureView(context);
            textureView.setId(VIEW_ID_CONTENT);
            textureView.setLayoutParams(params);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    // The first texture update while this source plays marks the frame ready for
                    // readyCheckRunnable.
                    if (!frameReady && touchGuard.isPlayingSource(adKey)) {
                        frameReady = true;
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                        int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Losing the texture clears both flags, so showIfReady defers playback until a
                    // new texture arrives.
                    frameReady = false;
                    surfaceAvailable = false;
                    Logger.debug(NativeVideoView.this + "onSurfaceTextureDestroyed");
                    return false;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                        int width, int height) {
                    Logger.debug(NativeVideoView.this + "onSurfaceTextureAvailable");
                    // Each new texture gets a new Surface; playback starts if it was requested
                    // while waiting, and the full-screen flip is rebuilt.
                    surface = new Surface(surfaceTexture);
                    frameReady = false;
                    surfaceAvailable = true;
                    if (playRequested) {
                        playVideo();
                    }
                    setupVideoLayout();
                }
            });

            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateLayoutForWidth(container.getWidth());
                }
            });

            videoView = textureView;
        }

        return videoView;
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getDuration() {
        if (duration == -1 && adData.hasAsset(AssetSlot.VIDEO)) {
            duration = ((VideoAsset) adData.getAsset(AssetSlot.VIDEO)).getDuration();
            durationPending = true;
        }
        return duration;
    }

    @Override
    public void onAdSizeChanged(CEAdSize size) {
        super.onAdSizeChanged(size);

        if (coverImage != null) {
            coverImage.setLayoutParams(createCenterLayoutParams());
        }

        if (overlay != null) {
            overlay.setLayoutParams(createOverlayLayoutParams());
        }

        // Automatic widths use adWidth; fixed widths use the size's own width.
        if (adSize.isAutoWidth()) {
            updateLayoutForWidth(adWidth);
        } else {
            updateLayoutForWidth(adSize.getWidth());
        }

        applyAdSize(size);
    }

    /**
     * Creates the view through its package-private constructor so callers outside the package can
     * obtain it.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adType, Ad2 adData,
                AdViewFactory.AdEventListener listener) {
            return new NativeVideoView(context, adType, adData, listener);
        }
    }
}
