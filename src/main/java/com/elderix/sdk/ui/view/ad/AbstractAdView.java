/*
 * Builds a full-screen video ad inside the container the base view supplies. attachToContainer
 * makes the video, countdown, icon, call to action and skip pieces through overridable create
 * methods. finishLayout then adds them and links the countdown to the timer list. Playback hinges
 * on the playing flag: startPlayback and stopPlayback act only on a real change, starting or
 * removing a 250 ms progress tick on the main handler that feeds the timers, the presenter and the
 * host. Completion sets pendingReplay, so resume stops restarting the video until restartVideo
 * clears it. Ads without a video asset get no content view, and the playback methods then do
 * nothing.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.config.cue.AdCue;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;
import com.elderix.sdk.ui.view.countdown.FadingTextView;
import com.elderix.sdk.ui.view.skip.SkipButton;
import com.elderix.sdk.ui.view.wave.WaveLayout;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ViewUtils2;

import java.io.File;

/**
 * The full-screen video ad: the video in the middle, with its countdown, the ad icon, the call to
 * action, a skip button and its tap area. The view builds these pieces through its create
 * methods, which the splash, countdown and rewarded views change, plays the video from the ad
 * folder (or its URL while it isn't cached) and reports the playback to its presenter and host.
 */
public abstract class AbstractAdView extends BaseAdView {
    protected ScreenLayout screenLayout;
    protected ScreenLayout2 screenLayout2;
    protected ScreenLayout portraitLayout;
    protected ScreenLayout landscapeLayout;
    /** The video's countdown label (it hides the base view's skip countdown for these views). */
    protected FadingTextView countdownView;
    protected boolean showCountdown;
    /**
     * Set at completion; while true, resume leaves the finished video still, so it plays again
     * only through restartVideo.
     */
    protected boolean pendingReplay = false;
    /**
     * True between a start and the next pause, completion or error; the start and stop paths check
     * it so their callbacks fire once per change.
     */
    protected boolean playing = false;
    protected boolean autoStart = true;
    protected boolean endCardEnabled;
    protected View contentView;
    protected CountdownTimerView countdownTimerView;
    protected WaveLayout ctaView;
    protected AudioToggleButton iconView;
    protected SkipButton skipButton;
    protected AudioToggleButton skipMask;
    protected View coverView;
    protected View statusView;
    protected View infoView;
    private boolean prepared = false;

    /** While the video plays: its position goes to the timers, the presenter and the host. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Ends the chain: the tick isn't reposted once playing is false or there is no
            // VideoView.
            if (!playing || !(contentView instanceof VideoView)) {
                return;
            }
            int position = ((VideoView) contentView).getCurrentPosition();
            if (timers != null) {
                for (PlaybackListener timer : timers) {
                    timer.pulse(position);
                }
            }
            if (presenter != null) {
                presenter.setProgress(position);
            }
            if (adListener != null) {
                // The host gets the total first and the position second, with the duration cast to
                // int.
                adListener.onVideoProgress((int) getVideoDuration(), position);
            }
            // Reposts itself every PROGRESS_INTERVAL_MS, so a playing video reports four times a
            // second until playing turns false or onPlaybackStop removes the tick.
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private static final long PROGRESS_INTERVAL_MS = 250L;

    public AbstractAdView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener listener) {
        super(context, format, ad, listener);
        this.screenLayout = ScreenLayout.getInstance(context);
        this.screenLayout2 = ScreenLayout2.getInstance(context);
        // Both orientations share one layout here; either protected field can be replaced.
        this.portraitLayout = this.screenLayout;
        this.landscapeLayout = this.screenLayout;
        // Read once from the inherited hideCountdown while the object is built, so a later change
        // to that field doesn't affect the countdown.
        this.showCountdown = !this.hideCountdown;
        // An end card counts only when the ad carries the ENDCARD1 asset; a null ad means none.
        this.endCardEnabled = ad != null && ad.hasAsset(AssetSlot.ENDCARD1);
    }

    @Override
    public int getContentWidth() {
        return getOverlayWidth();
    }

    @Override
    public int getContentHeight() {
        return getOverlayHeight();
    }

    /** Builds the pieces, adds them to the container and starts the video when it may. */
    @Override
    public void attachToContainer(RelativeLayout container) {
        super.attachToContainer(container);
        this.contentView = createContentView();
        // The countdown needs the video's duration, so an ad without video gets none even when
        // countdowns are shown.
        if (showCountdown && hasVideo()) {
            this.countdownTimerView = createCountdownView();
        }
        int iconSize = this.settings.getSize(LayoutSizes.SizeKey.AD_ICON_SIZE);
        this.iconView = createIconButton(iconSize, iconSize, 0, 0, 0);
        this.ctaView = createCtaView();
        // A view whose hasCloseButton returns false still gets a skip button when an option is
        // enabled or when it implements SkipHost.
        if (hasCloseButton() || isOptionEnabled() || this instanceof SkipHost) {
            this.skipButton = createSkipButton();
            this.skipMask = createSkipMask();
        }
        // Runs after every create call, so all pieces exist before they are added and the
        // countdown is linked.
        finishLayout();
    }

    /** Adds the pieces that aren't in the container yet. */
    protected void finishLayout() {
        // With no container, nothing is added and setupCountdown is skipped, so the countdown
        // isn't pulsed.
        if (this.container == null) {
            return;
        }
        ViewUtils2.generateIds(this.contentView);
        ViewUtils2.addViews(this.container, this.contentView, this.countdownTimerView, this.iconView, this.ctaView, this.skipMask, this.skipButton);
        setupCountdown();
    }

    /** Marks the views that want a skip button although they have no close button. */
    protected interface SkipHost {
    }

    private boolean hasVideo() {
        return this.adData != null && this.adData.hasAsset(AssetSlot.VIDEO);
    }

    /** The video from the ad folder, or from its URL while the file isn't there. */
    private Uri videoUri() {
        VideoAsset video = (VideoAsset) this.adData.getAsset(AssetSlot.VIDEO);
        // An asset with no file name resolves to the root folder itself, which isFile rejects, so
        // playback falls back to the URL.
        File file = new File(StorageManager.getInstance(this.context).getRootDir(), video.getFileName() != null ? video.getFileName() : "");
        return file.isFile() ? Uri.fromFile(file) : Uri.parse(video.getUrl());
    }

    protected View createContentView() {
        if (!hasVideo()) {
            return null;
        }
        VideoView video = new VideoView(this.context);
        video.setLayoutParams(createContentLayoutParams());
        video.setOnClickListener(createContentClickListener());
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before onPrepared runs, so subclasses that start playback there see the
                // player as ready.
                AbstractAdView.this.prepared = true;
                AbstractAdView.this.onPrepared();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AbstractAdView.this.onVideoCompleted();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.warn("video error %d/%d", what, extra);
                AbstractAdView.this.playing = false;
                if (AbstractAdView.this.adListener != null) {
                    AbstractAdView.this.adListener.onVideoError();
                }
                // Returning true tells MediaPlayer the error is handled, so the completion
                // listener isn't called and a failed video never counts as completed.
                return true;
            }
        });
        // A failing URI is logged and the VideoView is still returned and added, without a source.
        try {
            video.setVideoURI(videoUri());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return video;
    }

    protected RelativeLayout.LayoutParams createContentLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getOverlayWidth(), getOverlayHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    protected View.OnClickListener createContentClickListener() {
        return createClickListener();
    }

    protected View.OnClickListener createClickListener() {
        return this.clickListener;
    }

    protected RelativeLayout.LayoutParams createLayoutParams() {
        return createContentLayoutParams();
    }

    protected RelativeLayout.LayoutParams createOverlayLayoutParams() {
        return null;
    }

    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        return createLayoutParams();
    }

    protected View.OnClickListener createReplayClickListener() {
        return createClickListener();
    }

    protected RelativeLayout.LayoutParams getSecondaryLayoutParams() {
        return null;
    }

    /** True while the ad shows still content (no video to play). */
    protected boolean computeContentRect() {
        // Only checks whether a video asset exists: false for a video ad, true otherwise.
        return !hasVideo();
    }

    /** When the skip button may be used: the cue's delay, or the end of the video. */
    protected static long getSkipDelay(Ad2 ad, AdCue cue) {
        // A negative delay means the cue sets none; e.g. delay 5000 gives 5000, delay -1 with a
        // 15000 ms video gives 15000, and no cue with no video gives 0.
        if (cue != null && cue.delay >= 0) {
            return cue.delay;
        }
        return ad != null && ad.hasAsset(AssetSlot.VIDEO) ? ((VideoAsset) ad.getAsset(AssetSlot.VIDEO)).getDuration() : 0L;
    }

    protected boolean isOptionEnabled() {
        return false;
    }

    protected boolean hasCloseButton() {
        return true;
    }

    protected CountdownTimerView createCountdownView() {
        VideoAsset video = (VideoAsset) this.adData.getAsset(AssetSlot.VIDEO);
        int textSize = this.settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        CountdownTimerView view = new CountdownTimerView(this.context, video.getDuration(), textSize);
        // The row is twice the text size tall; e.g. 24 px text gives a 48 px row in the top-left
        // corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textSize * 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        view.setLayoutParams(params);
        return view;
    }

    /** The countdown follows the playback through the presenter's pulse. */
    protected void setupCountdown() {
        // The contains check keeps a repeated finishLayout from adding the timer twice, which
        // would pulse it twice per tick.
        if (this.countdownTimerView != null && this.timers != null && !this.timers.contains(this.countdownTimerView)) {
            this.timers.add(this.countdownTimerView);
        }
    }

    protected AudioToggleButton createIconButton(int width, int height, int marginB, int marginA, int style) {
        AudioToggleButton icon = new AudioToggleButton(this.context, width, height, FullScreenHost.DisplayMode.FULL_SCREEN);
        icon.setBackgroundDrawable(this.resourceLoader.loadDrawable("ad_icon.png"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.bottomMargin = marginB;
        params.leftMargin = marginA;
        icon.setLayoutParams(params);
        return icon;
    }

    protected AudioToggleButton createWifiTag(int width, int height, int leftMargin, int topMargin, int rightMargin) {
        AudioToggleButton tag = new AudioToggleButton(this.context, width, height, FullScreenHost.DisplayMode.FULL_SCREEN);
        tag.setBackgroundDrawable(this.resourceLoader.loadDrawable("wifi_tag.png"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        tag.setLayoutParams(params);
        return tag;
    }

    protected AudioToggleButton createTagView(int width, int height, int leftMargin, int topMargin, int position) {
        return createWifiTag(width, height, leftMargin, topMargin, position);
    }

    protected AudioToggleButton createOverlayButton() {
        AudioToggleButton button = new AudioToggleButton(this.context, getOverlayWidth(), getOverlayHeight(), FullScreenHost.DisplayMode.FULL_SCREEN);
        button.setLayoutParams(createContentLayoutParams());
        return button;
    }

    protected SkipButton createSkipButton() {
        int size = this.settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_SIZE);
        // Made with a delay of 0; its listener only acts on the close tap, which goes back through
        // goBack.
        SkipButton button = new SkipButton(this.context, size, 0L);
        button.setListener(new SkipButton.Listener() {
            @Override
            public void onClose() {
                goBack();
            }

            @Override
            public void onCountdownFinished() {
            }
        });
        return button;
    }

    protected AudioToggleButton createSkipMask() {
        return null;
    }

    /** The call to action: a wave of bars at the bottom of the screen. */
    protected WaveLayout createCtaView() {
        WaveLayout.BarSource spec = getPortraitCtaSpec();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, spec.getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        WaveLayout wave = WaveLayout.create(this.context, spec, params, FullScreenHost.DisplayMode.FULL_SCREEN);
        wave.setOnTouchListener(this.adTouchListener);
        return wave;
    }

    protected WaveLayout.BarSource getPortraitCtaSpec() {
        return ctaSpec(this.settings.getScreenWidth());
    }

    protected WaveLayout.BarSource getLandscapeCtaSpec() {
        return ctaSpec(this.settings.getScreenHeight());
    }

    /**
     * Every size comes from the icon size; e.g. a 64 px icon and a 1080 px side give a wave 540
     * wide and 64 high, with 32 px margins and 16 px bars, and the bar sizes never drop below 1
     * for icons under 4 px.
     */
    private WaveLayout.BarSource ctaSpec(final int screenSide) {
        final int size = this.settings.getSize(LayoutSizes.SizeKey.AD_ICON_SIZE);
        return new WaveLayout.BarSource() {
            @Override
            public int getHeight() {
                return size;
            }

            @Override
            public int getWidth() {
                return screenSide / 2;
            }

            @Override
            public int getMarginX() {
                return size / 2;
            }

            @Override
            public int getMarginY() {
                return size / 2;
            }

            @Override
            public int getLongBarWidth() {
                return Math.max(1, size / 4);
            }

            @Override
            public int getMinBarHeight() {
                return Math.max(1, size / 4);
            }

            @Override
            public android.graphics.drawable.Drawable getOnDrawable() {
                return resourceLoader.loadDrawable("stream_audio_on.png");
            }

            @Override
            public android.graphics.drawable.Drawable getOffDrawable() {
                return resourceLoader.loadDrawable("stream_audio_off.png");
            }
        };
    }

    /** The player is ready; views that start by themselves start here. */
    protected void onPrepared() {
        // By default only onReady runs, and it does nothing, so playback waits for resume or
        // startVideo.
        onReady();
    }

    protected void onReady() {
    }

    /** Starts (or resumes) the video. */
    @Override
    public void startPlayback() {
        // Guarded by playing, so a repeated start, such as resume after startVideo, neither
        // restarts the video nor sends the start callbacks again.
        if (this.contentView instanceof VideoView && !this.playing) {
            ((VideoView) this.contentView).start();
            this.playing = true;
            onPlaybackStart();
        }
    }

    @Override
    public void stopPlayback() {
        if (this.contentView instanceof VideoView && this.playing) {
            ((VideoView) this.contentView).pause();
            this.playing = false;
            onPlaybackStop();
        }
    }

    protected void startVideo() {
        startPlayback();
    }

    @Override
    public boolean resume() {
        // After completion, pendingReplay blocks the automatic restart; the base resume still runs
        // either way.
        if (!this.pendingReplay) {
            startPlayback();
        }
        return super.resume();
    }

    /** Plays the video again from its start. */
    protected void restartVideo() {
        // The rewind plus the cleared flags let startPlayback pass its guard even if playing was
        // still set.
        if (this.contentView instanceof VideoView) {
            ((VideoView) this.contentView).seekTo(0);
        }
        this.playing = false;
        this.pendingReplay = false;
        startPlayback();
        if (this.adListener != null) {
            this.adListener.onReplay();
        }
    }

    protected void onPlaybackStart() {
        // Removed before posting, so a quick stop and start leaves one tick running, not two.
        this.mainHandler.removeCallbacks(this.progressTick);
        this.mainHandler.post(this.progressTick);
        if (this.presenter != null) {
            this.presenter.notifyVideoStarted();
        }
        if (this.adListener != null) {
            this.adListener.onVideoStarted();
        }
    }

    protected void onPlaybackStop() {
        this.mainHandler.removeCallbacks(this.progressTick);
        if (this.presenter != null) {
            this.presenter.notifyVideoPaused();
        }
        if (this.adListener != null) {
            this.adListener.onVideoPaused();
        }
    }

    /**
     * The order matters: playing turns false before onPlaybackStop so the tick ends, and completed
     * and pendingReplay are set before the presenter and host hear of the end.
     */
    private void onVideoCompleted() {
        this.playing = false;
        this.pendingReplay = true;
        this.completed = true;
        onPlaybackStop();
        if (this.presenter != null) {
            this.presenter.notifyVideoCompleted();
            // A completion reports the full duration as the length watched.
            this.presenter.reportCompletion((int) getVideoDuration());
        }
        if (this.adListener != null) {
            this.adListener.onVideoCompleted();
        }
    }

    protected void hideControls() {
        // Only the call to action, the icon and the countdown are hidden; the video and the skip
        // pieces stay, and the host is told as well.
        ViewUtils2.setVisibility(View.INVISIBLE, this.ctaView, this.iconView, this.countdownTimerView);
        if (this.adListener != null) {
            this.adListener.hideControls();
        }
    }

    protected void showControls() {
        ViewUtils2.setVisibility(View.VISIBLE, this.ctaView, this.iconView, this.countdownTimerView);
        if (this.adListener != null) {
            this.adListener.showControls();
        }
    }

    @Override
    public void destroy() {
        // Releases the VideoView's player before the base view's teardown runs.
        if (this.contentView instanceof VideoView) {
            ((VideoView) this.contentView).stopPlayback();
        }
        super.destroy();
    }
}
