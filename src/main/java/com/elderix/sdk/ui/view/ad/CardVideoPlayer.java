/*
 * Plays an ad's video inside a card and swaps between a static cover image and the live video with
 * its overlays (countdown, audio wave, mute toggle, ad and sponsor icons, replay controls).
 * showIfReady marks the card as playing and runs playVideoRunnable, which either resumes a paused
 * source on touchGuard or starts a new play under adKey with listeners that repost to mainHandler.
 * After prepare, checkReadyRunnable polls until the source plays and the surface shows frames,
 * then showVideoUi starts updateProgressRunnable, which pulses every registered timer with the
 * position. hideIfShown and stopVideo pause the source, and hideVideoControls resets the timers
 * and restores the cover or replay UI. The flags playing, pendingStop, started, surfaceReady and
 * surfaceAvailable, with adKey, coordinate these steps across callbacks.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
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
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.PlaybackPresenter;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;
import com.elderix.sdk.ui.view.countdown.FadingTextView;
import com.elderix.sdk.ui.view.wave.WaveLayout;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.ViewUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Depends on inherited state such as touchGuard, presenter, mainHandler, adKey, expanded and
 * finished; being abstract, a concrete card class is needed to use it.
 */
public abstract class CardVideoPlayer extends CardAdView{

	/**
	 * Created only when touchGuard is prepared and SdkConfig.testMode is off, so it may be null
	 * and every use is null-checked.
	 */
	protected VideoTextureView videoView = null;
	/**
	 * Target surface handed to touchGuard, set when the texture or holder surface is created;
	 * playVideoRunnable needs it non-null once touchGuard is prepared.
	 */
	protected Surface videoSurface = null;
	protected ImageView coverView = null;
	protected WaveLayout audioWaveView = null;
	protected PlaybackListener playbackListener = null;
	protected CountdownTimerView countdownTimerView = null;
	protected AudioToggleButton audioWaveButton = null;
	/**
	 * Ad break id read at construction; a non-blank value enables the wifi tag and the
	 * left-aligned countdown layout through hasCountdown.
	 */
	protected String cardKey = null;
	protected ImageView replayOverlay = null;
	protected ImageButton replayButton = null;
	protected AudioToggleButton audioToggleButton = null;
	protected FadingTextView fadingText = null;
	protected PlaybackPresenter playbackPresenter = null;
	/**
	 * Set when a surface is created and cleared when the texture is destroyed; showIfReady defers
	 * playback while this is false on a prepared touchGuard.
	 */
	protected boolean surfaceAvailable = false;
	protected boolean pendingFlag = false;
	/**
	 * True from showVideoUi until hideVideoControls; handleError only schedules a hide while it is
	 * set.
	 */
	protected boolean visibleToUser = false;
	/**
	 * Whether the card wants playback: set by showIfReady and cleared by hideIfShown, and required
	 * by the surface callbacks and checkReadyRunnable before they act.
	 */
	protected boolean playing = false;
	protected RelativeLayout videoContainer = null;
	/**
	 * Last accepted playback position, used as the start offset for the next play call; progress
	 * and timeout callbacks reset it to 0.
	 */
	protected int currentPosition = 0;
	protected boolean showSpeakerCountdown = true;
	/**
	 * Set by stopVideo so the next playVideoRunnable resumes the paused source rather than
	 * stopping and replaying it.
	 */
	private boolean pendingStop = false;
	/**
	 * Set when a non-repeating pass ends; it makes hideVideoControls show the replay UI and stops
	 * stopVideo from capturing a snapshot, and showIfReady clears it.
	 */
	protected boolean started = false;
    /**
     * Loop flag passed to play; changed by applyOptions, by onVisibilityChanged and forced off in
     * test mode.
     */
    protected boolean autoRepeat = true;
    /**
     * Set when getTotalDuration fills totalDuration from asset metadata, so checkReadyRunnable
     * asks touchGuard once more for the player's own duration.
     */
    private boolean durationPending = false;
    /**
     * -1 means unknown; until it is known updateCurrentPosition rejects every position.
     */
    protected int totalDuration = -1;
    /**
     * Captures whether audio was on when a non-repeating pass ended, so a replay tap can restore
     * it through onCollapsed.
     */
    private boolean replayRequested = false;
    /**
     * True once the surface is showing frames of this card's source; checkReadyRunnable waits for
     * it before revealing the video on a prepared touchGuard.
     */
    private boolean surfaceReady = false;
    /**
     * Used only on the SdkConfig.testMode path instead of videoView; the holder and callback are
     * kept so destroy can unregister the callback.
     */
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

	public CardVideoPlayer(Context context, AdFormat format, Ad2 ad, AdEventListener adListener) {
		super(context, format, ad, adListener);

		// Collects the PlaybackListener instances that addViews registers and that are pulsed,
		// paused, resumed and reset together.
		timers = new ArrayList<>();
		
		cardKey = I2WApi.getInstance(this.context).getAdBreakId();
		
		// On impression timeout the card gives up its source: it stops playback if it owns it,
		// takes a fresh adKey so touchGuard no longer treats it as current, rewinds and shows the
		// cover again unless destroyed.
		presenter.setTimeoutListener(new ImpressionTracker.TimeoutListener() {
			
			@Override
			public void onTimeout() {
				if (touchGuard != null && touchGuard.isCurrentSource(adKey)){
					touchGuard.stop(adKey);
				}
				// Because the key changes, later isCurrentSource checks fail for this card, so a
				// running checkReadyRunnable or updateProgressRunnable will call hideIfShown.
				adKey = buildAdKey(adType, adData);
				currentPosition = 0;
				surfaceReady = false;
				if (coverView != null && !finished){
					loadImage(AssetSlot.COVER, coverView);
				}
			}
		});

		// Relays each tracker state to one adListener method as wired below; the listener is
		// checked for null on every call because it may be absent.
		addViewTrackerListener(new ImpressionTracker.StateListener() {
            @Override
            public void onLoaded() {
                if(CardVideoPlayer.this.adListener != null){
                    CardVideoPlayer.this.adListener.onVideoCompleted();
                }
            }

            @Override
            public void onShown() {
				if(CardVideoPlayer.this.adListener != null){
					CardVideoPlayer.this.adListener.onReplay();
				}
			}

			@Override
			public void onHidden() {
				if(CardVideoPlayer.this.adListener != null){
					CardVideoPlayer.this.adListener.onCountdownTick();
				}
			}
			
			@Override
			public void onPaused(){
				if(CardVideoPlayer.this.adListener != null){
					CardVideoPlayer.this.adListener.onExpand();
				}				
			}
			
			@Override
			public void onResumed(){
				if(CardVideoPlayer.this.adListener != null){
					CardVideoPlayer.this.adListener.onCollapse();
				}				
			}

            @Override
            public void onCompleted() {
                if(CardVideoPlayer.this.adListener != null){
                    CardVideoPlayer.this.adListener.onUnmute();
                }
            }

            @Override
            public void onSkipped() {
                if(CardVideoPlayer.this.adListener != null){
                    CardVideoPlayer.this.adListener.hideControls();
                }
            }

            @Override
            public void onClicked() {
                if(CardVideoPlayer.this.adListener != null){
                    CardVideoPlayer.this.adListener.showControls();
                }
            }

            @Override
            public void onFailed() {
                if(CardVideoPlayer.this.adListener != null){
                    CardVideoPlayer.this.adListener.onFullScreenEnter();
                }
            }

            @Override
            public void onOverlaysDetected(List<String> urls) {
                if (CardVideoPlayer.this.adListener != null) {
                    CardVideoPlayer.this.adListener.reportProgress(urls);
                }
            }
        });
		// Only the starting value; applyOptions and onVisibilityChanged can still switch looping
		// back on later.
		if (SdkConfig.testMode){
			autoRepeat = false;
		}
	}

    protected boolean hasCountdown()
    {
        // Both a non-blank ad break id and a visible wifi tag are required; either one missing
        // puts the countdown at the top right instead.
        return !StringUtils2.isBlank(cardKey) && !hideWifiTag;
    }
	
	/**
	 * Builds the player views according to the hide flags, then registers the playback listeners
	 * that will be pulsed during playback.
	 */
	@Override
    protected void onLayoutReady(RelativeLayout contentLayout){

		super.onLayoutReady(contentLayout);
		
		contentLayout.setEnabled(true);
		
		// Must come before the cover, whose layout params align to the container's
		// VIEW_ID_CONTENT.
		videoContainer = createVideoContainer();
		
		coverView = createCoverView();

        if (!hideSpeaker) {
            audioWaveView = createAudioWaveView();
        }

        if(!hideSpeaker){
			audioToggleButton = createAudioToggleButton();
		}
		
		if (!hideCountdown){
			countdownTimerView = createCountdownView();
			countdownTimerView.setHighlighted(fullScreenLayout);
		}

        if(!hideAdIcon){
            topRightView = createAdIcon(false, 0);
        }

        if (!hideSponsorIcon) {
            bottomLeftView = createSponsorIcon(
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG),
                    false, 0, false, false);
        }
		
		// Replay views exist only if looping is off at layout time; if autoRepeat changes later
		// they stay null and the replay helpers act on nothing.
		if (!isVideoAutoRepeat()){
			replayOverlay = createReplayOverlay();
			replayButton = createReplayButton();
		}
		
		playbackPresenter = PlaybackPresenter.create(adData, adListener);

		// Null entries, from views hidden by the flags, are skipped by addViews.
		addViews(new PlaybackListener[]{
			audioWaveView,
			countdownTimerView, 
			presenter,
			playbackPresenter,
            countdownView
		});
	}

    protected void addCountdownLayout(RelativeLayout layout){
        // The wifi tag is added before the countdown so the countdown is drawn above it when they
        // overlap.
        if (hasCountdown()) {
            addWifiTag(layout);
        }
        ViewUtils2.addViews(layout, countdownTimerView);
    }

    /**
     * Creates the semi-transparent tag image at the top right; it is stored in audioWaveButton, so
     * the show and hide helpers toggle it with the other overlays.
     */
    protected void addWifiTag(RelativeLayout playerLayout){
        int width = settings.getSize(LayoutSizes.SizeKey.M_TAG_W);
        int height = settings.getSize(LayoutSizes.SizeKey.MQ_TAG_H);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = settings.getSize(LayoutSizes.SizeKey.CARD_V_COUNTDOWN_T_MG);
        params.rightMargin = settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);

        audioWaveButton = createSimpleImageView(width, height, params);
        audioWaveButton.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        ViewHelper.setAlpha(audioWaveButton, 0.8f);
        playerLayout.addView(audioWaveButton);
    }

	/**
	 * Starts or schedules playback after the inherited show succeeds; returns false without
	 * showing while the replay button is visible, so the replay handlers must hide it first.
	 */
	@Override
	public boolean showIfReady(){
		
		boolean ret = false;

		if ((replayButton == null || replayButton.getVisibility() != View.VISIBLE) &&
				super.showIfReady()){
			
			// started is cleared so a later hide pauses normally and may capture a snapshot
			// instead of showing replay UI.
			playing = true;
			started = false;
			// With a prepared touchGuard and no surface yet, onSurfaceTextureAvailable later calls
			// playVideo because playing is now true.
			if (touchGuard.isPrepared() && !surfaceAvailable){
				// playback starts once the texture surface becomes available
			}else{
				playVideo();
			}
			
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Stops playback when the inherited hide succeeds; onExpanded runs first, so the card is muted
	 * and the audio icon switched off before pausing.
	 */
	@Override
	public boolean hideIfShown(){
		
		boolean ret = false;
		
		if (super.hideIfShown()){
			
			onExpanded();
			
			if (mainHandler != null)
			{
				// Pending play and readiness checks are dropped so a queued callback cannot
				// restart playback or reveal the video after the hide.
				mainHandler.removeCallbacks(playVideoRunnable);
				mainHandler.removeCallbacks(checkReadyRunnable);
			}
			
			if (playing){
				
				stopVideo();
			}
			playing = false;
			
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Plain concatenation, so the base path must already end with a separator; for example
	 * "/cache/" plus "ad.mp4" gives "/cache/ad.mp4".
	 */
	protected String buildVideoKey(VideoAsset video){

		return StorageManager.getInstance(context).getBasePath() + video.getFileName();
	}

	@Override
	public void destroy(){
		
		// Set first so progress callbacks still queued on mainHandler see finished and skip
		// reloading the cover.
		finished = true;
		
		// Runs before videoView.release because releaseCover also recycles the view's snapshot.
		releaseCover();

		if(videoView != null){
			videoView.release();
		}

		// Unregisters the holder callback so surfaceCreated cannot call playVideo on a destroyed
		// card.
		if(surfaceHolder != null){
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}

		if (SdkConfig.testMode){
			if(videoSurface != null){
				videoSurface.release();
			}
		}

        // Drops the error listener field; play calls already made received the earlier reference.
        playbackInfoListener = null;

		if(touchGuard != null){
			touchGuard.stop(adKey);
		}

		super.destroy();
	}
	
	/**
	 * Only acts while playing; a prepared touchGuard is checked at once, otherwise the first check
	 * runs after 150 ms and then continues polling.
	 */
	private void resumePlaybackIfReady(){

		if(playing){
			if(touchGuard.isPrepared()){
				checkReadyRunnable.run();
			}else if(mainHandler != null){
				mainHandler.postDelayed(checkReadyRunnable, 150);
			}
		}
	}

	/**
	 * Runs on mainHandler from the completion listener and hides the video overlays through
	 * hideVideoControls.
	 */
	private void onPlaybackCompleted(VideoPlayer2 player){

		hideVideoControls();
	}

	/**
	 * Reads only VIDEO_AUTO_REPEAT; a null or non-Boolean value throws inside the try, is logged,
	 * and leaves autoRepeat unchanged.
	 */
	@Override
	public void applyOptions(Map<String, Object> options)
	{
		super.applyOptions(options);
		if (options != null){
			for (String k: options.keySet()){
				try{
					if (k.equals("VIDEO_AUTO_REPEAT")){
						autoRepeat = ((Boolean)options.get(k)).booleanValue();
					}
				}catch(Throwable t){
					Logger.logException(t);
				}
			}
		}
	}

	protected boolean isVideoAutoRepeat(){
		return autoRepeat;
	}
	
	/**
	 * Reveals the running video: starts the 15 ms progress loop, shows the overlays, tells the
	 * presenters that playback started and whether it is muted, then removes the cover bitmap.
	 */
	protected void showVideoUi(){
		
		visibleToUser = true;
		if (mainHandler != null){
			mainHandler.post(updateProgressRunnable);
		}

		if(countdownTimerView != null){
			countdownTimerView.setVisibility(View.VISIBLE);
		}

		if (audioWaveView != null){
			audioWaveView.setVisibility(View.VISIBLE);
		}

		if(playbackPresenter != null){
			playbackPresenter.notifyFullScreenExit();
		}

		if(presenter != null){
			presenter.onPlaybackStarted();
			// expanded doubles as the mute state throughout this class: play volume is 0 while it
			// is true.
			if (expanded){
				presenter.onMute();
			}else{
				presenter.onUnmute();
			}
		}
		
		// showVideoOnly turns every overlay visible, so updateCompactLayout at the end hides them
		// again when the card is compact.
		showVideoOnly();
		hideReplayUi();
		
		releaseCover();
		
		if (videoView != null){
			videoView.setSnapshotOnDetach(true);
		}

		updateCompactLayout(cardContainer.getWidth());
	}
	
	/**
	 * Resets every timer, cancels the readiness and progress loops, hides the countdown and wave,
	 * then decides what covers the video area.
	 */
	protected void hideVideoControls(){

		visibleToUser = false;
			
		if (timers != null){
			
			for (PlaybackListener timer : timers){
				
				timer.reset();
			}		
		}
		
		if (mainHandler != null){

			mainHandler.removeCallbacks(checkReadyRunnable);
			mainHandler.removeCallbacks(updateProgressRunnable);
		}


		if (countdownTimerView != null){
			countdownTimerView.setVisibility(View.GONE);
		}

		if (audioWaveView != null){
			audioWaveView.setVisibility(View.GONE);
		}
		
		// A finished non-repeating pass leaves the cover with replay UI; otherwise the cover
		// returns only when there is no touchGuard, when a prepared touchGuard plays another
		// source, or in test mode, and in any other case the last video frame stays on screen.
		if (started && !isVideoAutoRepeat()){
			showCoverOnly();
			showReplayUi();
		}else if (touchGuard == null || (touchGuard.isPrepared() && !touchGuard.isCurrentSource(adKey)) || (SdkConfig.testMode)){
			showCoverOnly();
		}
	}

	/**
	 * Logs the error and, only when the video is visible, schedules hideVideoControls on
	 * mainHandler; always returns true to the player.
	 */
	protected boolean handleError(VideoPlayer2 player, JSONObject info){
        Logger.verbose("CARD_VIDEO_PLAYER", "onError, %s", info.toString());

        if(visibleToUser && mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        hideVideoControls();
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                }
            });
        }
		return true;
	}
	
	@Override
	public void onVisibilityChanged(boolean isFullyVisible){
		
		// Looping follows full visibility, so a partly visible card ends after one pass and can
		// show replay UI, while a fully visible one loops.
		autoRepeat = isFullyVisible;
	}

    /**
     * Prepare callbacks are reposted to mainHandler and dropped when it is null;
     * resumePlaybackIfReady then starts the readiness poll.
     */
    private PreparedListener playbackStartListener = new PreparedListener() {
        @Override
        public void onPrepared(final VideoPlayer2 player) {

            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            resumePlaybackIfReady();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Wired as the play call's completion callback; it reposts to mainHandler and hides the
     * overlays through onPlaybackCompleted.
     */
    private CompletionListener playbackErrorListener = new CompletionListener() {

        @Override
        public void onCompleted(final VideoPlayer2 player) {

            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPlaybackCompleted(player);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Delegates to handleError, so subclasses change error handling by overriding that method.
     */
    private ErrorListener playbackInfoListener = new ErrorListener() {

        @Override
        public boolean handleError(VideoPlayer2 player, JSONObject info) {
            return CardVideoPlayer.this.handleError(player, info);
        }
    };

	/**
	 * Proceeds only with a touchGuard that is not prepared or that has a surface, so a prepared
	 * touchGuard without a surface does nothing until a surface callback calls playVideo again.
	 */
	protected Runnable playVideoRunnable = new Runnable(){

		@Override
		public void run() {
			
			try{
				if (touchGuard != null && (!touchGuard.isPrepared() || videoSurface != null)){

					// Resuming needs both a pending stop and this card still being the current
					// source; if another source took over, the paused state is gone and
					// pendingStop is cleared.
					if (touchGuard.isCurrentSource(CardVideoPlayer.this.adKey)){
                        if (pendingStop) {
                            // A prepared touchGuard without videoView cannot resume onto a
                            // texture, so the flag is cleared and a fresh play follows.
                            if (touchGuard.isPrepared() && videoView == null) {
                                pendingStop = false;
                            } else if (!touchGuard.isPrepared() || videoView.isAvailable()) {
                                // resume the paused source instead of restarting it
                                touchGuard.setMuted(expanded);
                                if (touchGuard.isPrepared()) {
                                    // The surface is attached again before resume because the
                                    // texture may have been recreated while paused.
                                    touchGuard.setSurface(videoSurface);
                                }

                                touchGuard.resume(CardVideoPlayer.this.adKey);
                                pendingStop = false;
                                resumePlaybackIfReady();
                                if (presenter != null) {
                                    presenter.notifyVideoCompleted();
                                }
                                return;
                            }
                        }
					}else{
						pendingStop = false;
					}
					
					// A source still playing under this key is stopped so the play call below
					// starts it anew at currentPosition.
					if (touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){
						touchGuard.stop(CardVideoPlayer.this.adKey);
					}
					
					VideoAsset video = (VideoAsset)adData.getAsset(AssetSlot.VIDEO);

                    // Each onProgress call, reposted to mainHandler, rewinds currentPosition,
                    // restores the cover image and reports the percentage; with looping on it
                    // signals a new start, otherwise it prepares the replay state and hides the
                    // card.
                    VideoPlayerController.ProgressListener progressListener = new VideoPlayerController.ProgressListener() {

                        @Override
                        public void onProgress(final int percentage) {

                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            currentPosition = 0;
                                            if (coverView != null) {
												surfaceReady = false;
                                                if (!finished) {
                                                    loadImage(AssetSlot.COVER, coverView);
                                                }
                                            }

                                            if (!isVideoAutoRepeat()) {
                                                // Read before hideIfShown, whose onExpanded call
                                                // mutes the source; reading it afterwards would
                                                // always record muted.
                                                replayRequested = !touchGuard.isMuted();

                                                started = true;
                                                // The new key stops touchGuard from treating this
                                                // card as current, so stopVideo inside hideIfShown
                                                // skips pausing and the snapshot, and
                                                // hideVideoControls shows the replay UI because
                                                // started is set.
                                                adKey = CardVideoPlayer.this.buildAdKey(adType, adData);
                                                CardVideoPlayer.this.hideIfShown();
                                            }
                                            if (presenter != null) {
                                                presenter.reportCompletion(percentage);
                                                if (CardVideoPlayer.this.isVideoAutoRepeat()) {
                                                    presenter.onPlaybackStarted();
                                                }
                                            }
                                            if (playbackPresenter != null) {
                                                playbackPresenter.notifyMute();
                                                if (CardVideoPlayer.this.isVideoAutoRepeat()) {
                                                    playbackPresenter.notifyFullScreenExit();
                                                }
                                            }
                                            if (countdownView != null) {
                                                countdownView.skipNow();
                                            }
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // Test mode hands touchGuard the SurfaceHolder instead of the Surface; volume
                    // is 0 when expanded and 1 otherwise, and playback starts at currentPosition
                    // with the current loop flag.
                    if(SdkConfig.testMode){
					    touchGuard.play(presenter, CardVideoPlayer.this.adKey, surfaceHolder, expanded ? 0.0f : 1.0f, buildVideoKey(video), isVideoAutoRepeat(), currentPosition, 
							playbackStartListener, playbackErrorListener, playbackInfoListener, progressListener);
                    }else{
                        touchGuard.play(presenter, CardVideoPlayer.this.adKey, videoSurface, expanded ? 0.0f : 1.0f, buildVideoKey(video), isVideoAutoRepeat(), currentPosition,
                                playbackStartListener, playbackErrorListener, playbackInfoListener, progressListener);
                    }
				}
			}catch(Exception e){
				Logger.logException(e);
			}
		}
	};
	
	/**
	 * Polls every 33 ms until this card's source is playing, fills in the duration once, and
	 * reveals the video when frames are on the surface; it hides the card if another source
	 * becomes current.
	 */
	private Runnable checkReadyRunnable = new Runnable()
	{
		@Override
		public void run() {
			
			try{
				if (touchGuard != null && mainHandler != null && playing){
					
					if (!touchGuard.isCurrentSource(CardVideoPlayer.this.adKey)){
						
						hideIfShown();						
					}else{
						
						if (touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){
							
							// Runs when the duration is unknown or came from asset metadata; a
							// player duration of 0 or less keeps the old value and the flag stays
							// cleared.
							if (totalDuration == -1 || durationPending){

                                durationPending = false;
                                int verifyDuration = touchGuard.getDuration();
                                if(verifyDuration > 0){
                                    totalDuration = verifyDuration;

                                    if (countdownTimerView != null) {
                                        // durationMs, when positive, overrides the player duration
                                        // for the countdown only; playbackPresenter always gets
                                        // the player value, for example 15000 from the player and
                                        // 10000 in durationMs give a countdown of 10000 and a
                                        // threshold of 15000.
                                        if(durationMs > 0){
                                            countdownTimerView.setDuration((int)durationMs);
                                        }else{
                                            countdownTimerView.setDuration(totalDuration);
                                        }
                                    }
                                    if (playbackPresenter != null) {
                                        playbackPresenter.setThreshold(totalDuration);
                                    }
                                }
							}
							
							// An unprepared touchGuard does not wait for frames; a prepared one
							// waits for the first texture update of this source to set
							// surfaceReady.
							if (!touchGuard.isPrepared() || surfaceReady){
							
								showVideoUi();
							}else{
								
								mainHandler.postDelayed(checkReadyRunnable, 33);
							}
						}else{
							
							mainHandler.postDelayed(checkReadyRunnable, 33);
						}
					}					
				}
			}catch(Exception e){
				Logger.logException(e);
			}
		}
	};
	
	/**
	 * Repeats every 15 ms while this card owns the source, refreshing currentPosition and pulsing
	 * each timer; losing the source hides the card, which ends the loop.
	 */
	protected Runnable updateProgressRunnable = new Runnable()
	{
		@Override
		public void run() {
		
			try{
				if (touchGuard != null && touchGuard.isCurrentSource(CardVideoPlayer.this.adKey)){
					
					updateCurrentPosition();
					
					// Marks playback as tracked the first time this source plays unmuted; the
					// check on isPlaybackTracked keeps it to one call.
					if (presenter != null && 
						touchGuard.isPlayingSource(CardVideoPlayer.this.adKey) &&
						!presenter.isPlaybackTracked() &&
						!touchGuard.isMuted())
					{
						presenter.setPlaybackTracked(true);
					}
						
					for (PlaybackListener timer : timers){
						
						timer.pulse(currentPosition);
					}
					
					if (mainHandler != null){
						
						mainHandler.postDelayed(updateProgressRunnable, 15);
					}	
				}else{
					
					hideIfShown();
				}
			}catch(Exception e){
				Logger.logException(e);
			}
		}
    };
    
	/**
	 * Runs playVideoRunnable synchronously on the calling thread rather than posting it.
	 */
	protected void playVideo(){
		Logger.verbose("CARD_VIDEO_PLAYER", "play video");
		
		playVideoRunnable.run();
	}

	/**
	 * Pauses this card's source and, when the pass is not yet finished, freezes the last frame on
	 * the cover; pendingStop is set even if another source is current, and the next
	 * playVideoRunnable clears it.
	 */
	protected void stopVideo(){
		
		Logger.verbose("CARD_VIDEO_PLAYER", "stop video");
		
		if (touchGuard != null && touchGuard.isCurrentSource(CardVideoPlayer.this.adKey)){
			
			touchGuard.pause(CardVideoPlayer.this.adKey);
			if(!started && coverView != null && videoView != null){
				Bitmap bitmap = videoView.getSnapshot();
				// A usable snapshot becomes the cover and is tagged LATEST; otherwise the regular
				// cover asset is loaded.
				if(bitmap != null && !bitmap.isRecycled()){
					coverView.setTag(LoadMode.LATEST);
					coverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}else{
					loadImage(AssetSlot.COVER, coverView);
				}
				showCoverOnly();
			}
		}

		if (presenter != null){
			presenter.onPause();
		}

		pendingStop = true;
		
		if (videoView != null){
			// Snapshot on detach is turned off here, and showVideoUi turns it back on when the
			// video is shown.
			videoView.setSnapshotOnDetach(false);
		}
		hideVideoControls();
	}
	
	/**
	 * Visibility sets that mirror each other: the cover or the overlays, never both, with nulls
	 * left to ViewUtils2.
	 */
	protected void showCoverOnly(){
		
		ViewUtils2.setVisibility(View.VISIBLE, coverView);
		ViewUtils2.setVisibility(View.GONE, indicator, audioToggleButton, audioWaveView, countdownTimerView, audioWaveButton, fadingText, topRightView, bottomLeftView);
	}
	
	protected void showVideoOnly(){
		
		ViewUtils2.setVisibility(View.GONE, coverView);
		ViewUtils2.setVisibility(View.VISIBLE, indicator, audioToggleButton, audioWaveView, countdownTimerView, audioWaveButton, fadingText, topRightView, bottomLeftView);
	}

	protected void showReplayUi() {
		// Compares the card width to the screen width: a 500 px card on a 1080 px screen gives
		// about 0.46 and shows only the overlay, while 720 px gives about 0.67 and also shows the
		// button.
		boolean useFullReplay = (float) cardContainer.getWidth() / settings.getScreenWidth() < 0.5f;
		if (useFullReplay) {
			ViewUtils2.setVisibility(View.VISIBLE, replayOverlay);
		} else {
			ViewUtils2.setVisibility(View.VISIBLE, replayOverlay, replayButton);
		}
	}

	protected void hideReplayUi(){
		
		ViewUtils2.setVisibility(View.GONE, replayOverlay, replayButton);
	}

	/**
	 * Sets expanded, which this class treats as muted: pauses the wave, shows the audio-off icon,
	 * and mutes the player only if it is playing this card's source.
	 */
	@Override
	public void onExpanded(){

		expanded = true;

		if (audioWaveView != null)
		{
			audioWaveView.onPause();
		}
		
		if(audioToggleButton != null){
			audioToggleButton.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
		}
		
		if (touchGuard != null && touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){		
			
			touchGuard.setMuted(expanded);
			if (presenter != null){
				presenter.onMute();
			}
		}
	}
	
	/**
	 * Clears expanded, so the card is unmuted: resumes the wave, shows the audio-on icon, and
	 * unmutes only while this card's source is playing.
	 */
	@Override
	public void onCollapsed(){
		
		expanded = false;

		if (audioWaveView != null)
		{
			audioWaveView.onResume();
		}
		
		if(audioToggleButton != null){
			audioToggleButton.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
		}	
		
		if (touchGuard != null && touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){
				
			touchGuard.setMuted(expanded);
			if (presenter != null){
				presenter.onUnmute();
			}
		}
	}
	
	@Override
	public boolean isShowable(){
		
		// Showable exactly when expanded is set.
		return expanded;
	}

	/**
	 * Sizes the container to the ad width and the video asset's scaled height, centered, pushed
	 * down by the border width.
	 */
	protected RelativeLayout.LayoutParams createVideoLayoutParams(){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.VIDEO));

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.topMargin = borderWidth;

		return params;
	}
	
	@Override
	protected RelativeLayout.LayoutParams createContainerLayoutParams(){
		
		return createVideoLayoutParams();
	}

	private RelativeLayout.LayoutParams createReplayLayoutParams(){

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_WIDTH), 
				settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_HEIGHT));
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Top margin half of the height difference: a 400 px video and a 100 px button give 150.
		params.topMargin = (scaledAssetHeight(AssetSlot.VIDEO) - settings.getSize(LayoutSizes.SizeKey.WATCH_AGAIN_HEIGHT)) / 2;
		
		return params;
	}
	
	protected RelativeLayout.LayoutParams createSurfaceLayoutParams(){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.VIDEO));
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		return params;
	}
	
	/**
	 * Adds the texture view only when touchGuard is prepared; otherwise the container is returned
	 * empty and view may be null.
	 */
	protected RelativeLayout wrapTextureView(VideoTextureView view){

		RelativeLayout playerContent = new RelativeLayout(context);
		playerContent.setLayoutParams(createVideoLayoutParams());
		playerContent.setId(VIEW_ID_CONTENT);

		if(touchGuard != null && touchGuard.isPrepared()){
			view.setId(200);
			view.setLayoutParams(createSurfaceLayoutParams());
			view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					if(surfaceReady){
						surfaceReady = false;
					}
					surfaceAvailable = false;

					Logger.warn(CardVideoPlayer.this + " onSurfaceTextureDestroyed ");
					// Returning false tells TextureView not to release the SurfaceTexture itself
					// when it is destroyed.
					return false;
				}

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					if(surfaceReady){
						surfaceReady = false;
					}
					Logger.warn(CardVideoPlayer.this + " onSurfaceTextureAvailable");
					// A fresh texture resets surfaceReady, so the video is revealed only after a
					// new frame arrives; if playing, this is where the playback deferred by
					// showIfReady begins.
					videoSurface = new Surface(surface);
					surfaceAvailable = true;

					if(playing){
						playVideo();
					}
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {

					// The first frame seen while this card's source plays sets surfaceReady, which
					// lets checkReadyRunnable call showVideoUi.
					if(!surfaceReady){
						if(touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){
							surfaceReady = true;
						}
					}
				}
			});
			view.setOnTouchListener(this.getTouchListener());

			playerContent.addView(view);
		}

		return playerContent;
	}

	/**
	 * Test-mode counterpart of wrapTextureView: a holder surface counts as ready as soon as it is
	 * created, with no frame check.
	 */
	protected RelativeLayout wrapSurfaceView(SurfaceView view){

		RelativeLayout playerContent = new RelativeLayout(context);
		playerContent.setLayoutParams(createVideoLayoutParams());
		playerContent.setId(VIEW_ID_CONTENT);

		view.setId(200);
		view.setLayoutParams(createSurfaceLayoutParams());
		surfaceCallback = new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				// Releases and nulls the surface so playVideoRunnable cannot pass a dead surface
				// to touchGuard.
				videoSurface.release();
				videoSurface = null;
				surfaceReady = false;

				Logger.warn(CardVideoPlayer.this + " surfaceDestroyed ");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				videoSurface = holder.getSurface();
				surfaceAvailable = true;
				surfaceReady = true;

				Logger.warn(CardVideoPlayer.this + " surfaceCreated");

				if(playing){
					playVideo();
				}
			}
		};
		surfaceHolder = view.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(surfaceCallback);
		view.setOnTouchListener(this.getTouchListener());

		playerContent.addView(view);

		return playerContent;
	}
	
	protected RelativeLayout createVideoContainer(){
		
		RelativeLayout videoContainer;
		
		// Test mode always uses a SurfaceView; otherwise videoView is created only when touchGuard
		// is prepared, and wrapTextureView handles a null view.
		if(SdkConfig.testMode){
			surfaceView = new SurfaceView(context);
			videoContainer = wrapSurfaceView(surfaceView);
		}else{

			if(touchGuard.isPrepared()){
				videoView = new VideoTextureView(context);
			}
			videoContainer = wrapTextureView(videoView);
		}
		return videoContainer;
	}
	
	/**
	 * Sized from the cover asset's scaled height, top-aligned with the video container and
	 * centered horizontally.
	 */
	protected RelativeLayout.LayoutParams createCoverLayoutParams(){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.COVER));
		
		params.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		return params;
	}

    /**
     * Returns null when the ad has no cover asset, which turns every cover step elsewhere into a
     * no-op.
     */
    protected ImageView createCoverView(){

		ImageView coverView = null;

		if (adData.hasAsset(AssetSlot.COVER)){

			RelativeLayout.LayoutParams coverLayoutParams = createCoverLayoutParams();

			coverView = new ImageView(this.context);
			coverView.setBackgroundColor(Color.WHITE);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
			coverView.setLayoutParams(coverLayoutParams);

			loadImage(AssetSlot.COVER, coverView);
		}

		return coverView;
	}

	/**
	 * Black at alpha 128, about half opacity; disabled and not clickable until compact layout
	 * makes it the replay target.
	 */
	protected ImageView createReplayOverlay(){

		ImageView replayOverlay = new ImageView(this.context);
		replayOverlay.setBackgroundColor(Color.BLACK);
		replayOverlay.setLayoutParams(createFullLayoutParams());
		replayOverlay.getBackground().setAlpha(128);
		replayOverlay.setVisibility(View.GONE);
		replayOverlay.setEnabled(false);
		replayOverlay.setClickable(false);

		return replayOverlay;
	}

	protected ImageButton createReplayButton(){

		ImageButton replayButton = new ImageButton(this.context);
		replayButton.setLayoutParams(createReplayLayoutParams());
		replayButton.setVisibility(View.GONE);
		replayButton.setBackgroundDrawable(resourceLoader.loadDrawable("btn_watch_again.png"));

		// Hides the replay UI before showIfReady, because showIfReady refuses while the replay
		// button is visible; audio comes back only if it was on when the pass ended.
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (presenter != null)
				{
					presenter.onReplay();
				}
				if (replayRequested) {
					replayRequested = false;
					onCollapsed();
				}
				hideReplayUi();
				showIfReady();
			}
		});		

		return replayButton;
	}

	protected WaveLayout createAudioWaveView(){

        WaveLayout.BarSource barSource = createAudioWaveConfig();

        // Height comes from the bar source; width wraps the bars; placed at the top left with the
        // source's margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, barSource.getWaveHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = barSource.getMarginTop();
        params.leftMargin = barSource.getMarginLeft();

        WaveLayout audioWaveView = WaveLayout.create(context, barSource, params, FullScreenHost.DisplayMode.NORMAL);
		audioWaveView.setOnTouchListener(touchListener);

		return audioWaveView;
	}
	
	protected AudioToggleButton createAudioToggleButton(){

		int size = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_HORN_SIZE);
		RelativeLayout.LayoutParams hornStyle = new RelativeLayout.LayoutParams(size, size);
		hornStyle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		hornStyle.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		AudioToggleButton audioToggle = new AudioToggleButton(context, size, size, FullScreenHost.DisplayMode.NORMAL);
		audioToggle.setLayoutParams(hornStyle);
		// Initial icon reflects the current mute state; onExpanded and onCollapsed swap it later.
		audioToggle.setBackgroundDrawable(resourceLoader.loadDrawable(expanded ? "stream_audio_off.png" : "stream_audio_on.png"));
		audioToggle.setOnTouchListener(touchListener);
		
		return audioToggle;
	}

	protected CountdownTimerView createCountdownView(){
		
		// Duration comes from the video asset or 0, and a positive durationMs replaces it.
		int d = (adData.hasAsset(AssetSlot.VIDEO) ? ((VideoAsset)adData.getAsset(AssetSlot.VIDEO)).getDuration() : 0);
		if(durationMs > 0){
			d = (int)durationMs;
		}
		
		CountdownTimerView countdown = new CountdownTimerView(this.context, 
			d, settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

		// With a countdown tag, the text sits left-aligned beside the speaker; the taller speaker
		// height applies only when the speaker is shown with its countdown, and the top margin
		// only when it is not.
		if (hasCountdown()){
			countdown.setAlign(Paint.Align.LEFT);
			int height = settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
            if(showSpeakerCountdown && !hideSpeaker){
                height = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            }

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), 
					height);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			if(!showSpeakerCountdown || hideSpeaker){
                params.topMargin = settings.getSize(LayoutSizes.SizeKey.CARD_V_COUNTDOWN_T_MG);
            }

            if(hideSpeaker){
                params.leftMargin = settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            }else{
                params.leftMargin = settings.getSize(LayoutSizes.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
            }
			countdown.setLayoutParams(params);
		}else{

			// Without the tag, the countdown is right-aligned in the top right corner, with the
			// text size as its height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), 
					settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.topMargin = settings.getSize(LayoutSizes.SizeKey.CARD_V_COUNTDOWN_T_MG);
			params.rightMargin = settings.getSize(LayoutSizes.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
			countdown.setLayoutParams(params);

			countdown.setAlign(Paint.Align.RIGHT);
		}

		return countdown;
	}

	/**
	 * Resumes every registered timer when the inherited handler reports the view shown; returns
	 * that result.
	 */
	@Override
	public boolean onViewShown(){
		
		boolean ret = false;
		
		if (super.onViewShown()){
			
			if (timers != null && timers.size() > 0){
				
				for (PlaybackListener timer : timers){
					
					timer.onResume();
				}
			}

			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Pauses every registered timer when the inherited handler reports the view hidden.
	 */
	@Override
	public boolean onViewHidden(){
		
		boolean ret = false;
		
		if (super.onViewHidden()){
			
			if (timers != null && timers.size() > 0){
				
				for (PlaybackListener timer : timers){
					
					timer.onPause();
				}
			}
			
			ret = true;
		}
		
		
		return ret;
	}
    
    private WaveLayout.BarSource createAudioWaveConfig() {

        return new WaveLayout.BarSource() {
            @Override
            public int getTotalWidth() {
                // Four bars less three inner margins as written: bars of 6 and margins of 2 give
                // 24 minus 6, which is 18.
                return getBarWidth() * 4 - getInnerMargin() * 3;
            }

            @Override
            public int getWaveHeight() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getMarginLeft() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getMarginTop() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getMinBarHeight() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getMaxBarHeight() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getBarWidth() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getShadowSize() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getInnerMargin() {
                return settings.getSize(LayoutSizes.SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getShadowTopDrawable() {
                return resourceLoader.loadDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getShadowBottomDrawable() {
                return resourceLoader.loadDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getOnDrawable() {
                return resourceLoader.loadDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getOffDrawable() {
                return resourceLoader.loadDrawable("stream_eq_off.png");
            }
        };
    }
	
	/**
	 * Acts only when both views exist: detaches and clears the cover drawable, tags the cover NONE
	 * so it counts as unloaded, and recycles the snapshot that stopVideo may have shown.
	 */
	protected void releaseCover(){
		if (coverView != null && videoView != null){
			Drawable coverDrawable = coverView.getBackground();
			if(coverDrawable != null){
				coverDrawable.setCallback(null);
			}
			coverView.setBackgroundDrawable(null);
			coverView.setTag(LoadMode.NONE);
			videoView.recycleSnapshot();
		}
	}
	
	/**
	 * Appends only non-null listeners to timers, so hidden components are never pulsed.
	 */
	protected void addViews(PlaybackListener[] presenters){
		
		for (PlaybackListener playbackPresenter : presenters){
			
			if(playbackPresenter != null){
				timers.add(playbackPresenter);
			}
		}
	}

	/**
	 * Recomputes every size-dependent layout param for the new width, switches compact mode on or
	 * off, then asks for a relayout.
	 */
	@Override
	protected void onContentWidthChanged(int contentWidth){
		
		super.onContentWidthChanged(contentWidth);

		if (countdownTimerView != null){
			countdownTimerView.setHighlighted(fullScreenLayout);
		}
		if(videoContainer != null){
			videoContainer.setLayoutParams(createVideoLayoutParams());
		}
        if(SdkConfig.testMode && surfaceView != null){
            surfaceView.setLayoutParams(createSurfaceLayoutParams());
        }else if(videoView != null){
			videoView.setLayoutParams(createSurfaceLayoutParams());
		}
		if(coverView != null){
			coverView.setLayoutParams(createCoverLayoutParams());
		}
		if(replayOverlay != null){
			replayOverlay.setLayoutParams(createFullLayoutParams());
		}
		if (replayButton != null){
			replayButton.setLayoutParams(createReplayLayoutParams());
		}

        updateCompactLayout(contentWidth);

		relayoutAd();
	}

    @Override
    protected void updateCompactLayout(int width){

		super.updateCompactLayout(width);

		// Compact cards hide the overlays and the replay button and make the whole overlay act as
		// the replay tap; the button is GONE there, so showIfReady is not blocked.
		if(compactLayout){

			ViewUtils2.setVisibility(View.GONE, audioWaveView, countdownTimerView, audioWaveButton, audioToggleButton, fadingText, replayButton);
			if (replayOverlay != null){
				replayOverlay.setEnabled(true);
				replayOverlay.setClickable(true);
				replayOverlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (presenter != null)
							{
								presenter.onReplay();
							}
							if (replayRequested) {
								replayRequested = false;
								onCollapsed();
							}
							showIfReady();
					}
				});
			}		
		}else{
			
			// Leaving compact mode restores the overlays, disables the overlay click, and brings
			// back the button if replay UI is showing.
			ViewUtils2.setVisibility(View.VISIBLE, audioWaveView, countdownTimerView, audioWaveButton, fadingText, audioToggleButton);		
			if (replayOverlay != null){
				replayOverlay.setEnabled(false);
				replayOverlay.setClickable(false);
				replayOverlay.setOnClickListener(null);
				if (replayOverlay.getVisibility() == View.VISIBLE && replayButton != null){
					replayButton.setVisibility(View.VISIBLE);
				}
			}			
		}
	}

	/**
	 * Accepts only positions from 0 to totalDuration inclusive; with totalDuration 15000, a
	 * reading of 15020 is ignored, and while it is -1 nothing is accepted.
	 */
	private void updateCurrentPosition() {
		if (touchGuard != null && touchGuard.isPlayingSource(CardVideoPlayer.this.adKey)){
			int position = touchGuard.getPosition();
			if (position >= 0 && position <= totalDuration) {
				currentPosition = position;
			}
		}
	}
	
	@Override
	public int getCurrentPosition(){
		
		return currentPosition;
	}
	
	@Override
	public int getTotalDuration(){
		
		// Lazily takes the asset's stated duration and marks it pending so checkReadyRunnable
		// replaces it with the player's value once playing.
		if(totalDuration == -1 && adData.hasAsset(AssetSlot.VIDEO)){
			totalDuration = ((VideoAsset)adData.getAsset(AssetSlot.VIDEO)).getDuration();
			durationPending = true;
		}
		
		return totalDuration;
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	/** Places the video's extras (wifi tag and countdown) into the container. */
	protected void setupVideoLayout(RelativeLayout container) {
		addCountdownLayout(container);
	}
}
