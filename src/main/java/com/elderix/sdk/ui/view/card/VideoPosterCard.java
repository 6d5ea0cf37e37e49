/*
 * Poster-sized video card that builds its whole layout itself: onLayoutReady does not call the
 * parent's version. Instead it creates the cover, video container, countdown, audio wave, engage
 * area, a marquee tag and label, replay controls and icons, then adds them in one batch. Views
 * that animate over time are collected in timers, together with the presenter and a
 * PlaybackPresenter made for this ad. The width is fixed from the poster layout size, and the
 * height is computed from the video's aspect ratio in the constructor and again at layout.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.PlaybackPresenter;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.ad.FullScreenHost.DisplayMode;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;
import com.elderix.sdk.ui.view.countdown.FadingTextView;
import com.elderix.sdk.ui.view.wave.WaveLayout;
import com.elderix.sdk.ui.view.wave.WaveLayout.WaveSource;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.ViewUtils2;

public class VideoPosterCard extends EngageAreaCard {

    public VideoPosterCard(Context context, AdFormat adFormat, Ad2 adData, AdEventListener adListener) {
        super(context, adFormat, adData, adListener);
        // Replaces the width chosen by the parent so the following computeAdHeight scales the
        // video to the poster width, making adHeight available before layout.
        this.adWidth = settings.getSize(LayoutSizes.SizeKey.CARD_POSTER_BD_W);
        computeAdHeight();
    }

    @Override
    protected WaveLayout createAudioWaveView() {
        WaveSource barSource = createAudioParams();
        // Wraps its width to the bars and uses the configured wave height; it sits at the
        // top-left, inset by the same side margin on both axes.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, barSource.getHeight());
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.topMargin = barSource.getTopMargin();
        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.leftMargin = barSource.getLeftMargin();

        WaveLayout view = WaveLayout.create(context, barSource, layout, DisplayMode.NORMAL);
        // Uses the shared adTouchListener, the same one set on the container in onLayoutReady, so
        // taps on the wave are handled like taps on the card.
        view.setOnTouchListener(adTouchListener);

        return view;
    }

    private int getCountdownMargin() {
        return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
    }

    @Override
    protected CountdownTimerView createCountdownView() {
        // The text-size key also sets the view height, so the box is exactly as tall as the text
        // size.
        RelativeLayout.LayoutParams countdownLayout = new RelativeLayout.LayoutParams(settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH), settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE));
        countdownLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        countdownLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Using the same margin on the left and bottom keeps the countdown equally inset from the
        // bottom-left corner.
        countdownLayout.leftMargin = getCountdownMargin();
        countdownLayout.bottomMargin = getCountdownMargin();

        // Counts down from the video asset's duration.
        CountdownTimerView countdownView = new CountdownTimerView(context, ((VideoAsset)adData.getAsset(AssetSlot.VIDEO)).getDuration(), settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE));
        countdownView.setLayoutParams(countdownLayout);
        return countdownView;
    }

    @Override
    protected int getCardHeight() {
        // Returns the computed video height as is, with no border added.
        return adHeight;
    }

    @Override
    public void relayoutAd() {
        // debugText and adView each get their own fresh container params; each is removed before
        // being re-added because adding a view that already has a parent throws.
        if (container != null && adView != null) {

            if (SdkConfig.sandboxMode) {
                container.removeView(debugText);
                RelativeLayout.LayoutParams l = createContainerLayoutParams();
                debugText.setLayoutParams(l);
                container.addView(debugText);
            }

            container.removeView(adView);

            RelativeLayout.LayoutParams l = createContainerLayoutParams();
            adView.setLayoutParams(l);
            container.addView(adView);
        }
    }

    @Override
    protected void onLayoutReady(RelativeLayout container) {
        container.setEnabled(true);
        container.setOnTouchListener(adTouchListener);

        // Recomputed here so the height reflects adWidth at layout time.
        this.computeAdHeight();
        this.coverView = createCoverView();
        this.videoContainer = createVideoContainer();

        if (!hideCountdown) {
            // Each timer-driven view is registered in timers right after it is created.
            countdownTimerView = createCountdownView();
            this.timers.add(countdownTimerView);
        }

        if (!hideSpeaker) {
            audioWaveView = createAudioWaveView();
            // the marquee tag is placed to the right of this id
            audioWaveView.setId(5000);
            this.timers.add(audioWaveView);
        }

        // Must come after createVideoContainer, since the engage area is added into
        // videoContainer.
        this.engageArea = this.createEngageArea();
        if (this.engageArea != null) {
            engageArea.setOnTouchListener(createTouchListener());
            this.videoContainer.addView(this.engageArea);
        }

        if (!hideWifiTag) {
            // Must run after the wave view is created, since the label takes it as one of its
            // child views.
            setupMarquee();
        }
        // overlayView stays null when the tag is hidden or cardKey is empty, so it is checked
        // before adding.
        if (overlayView != null) {
            this.timers.add(this.overlayView);
        }

        /* Replay overlay */
        if (!isVideoAutoRepeat()) {
            // Replay controls are created only when the video does not repeat on its own.
            this.replayOverlay = createReplayOverlay();
            this.replayButton = createReplayButton();
        }

        if (!hideAdIcon) {
            this.topRightView = this.createAdIcon(false, 0);
        }

        if (!hideSponsorIcon) {
            this.bottomLeftView = this.createSponsorIcon(
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
                    settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG),
                    false,
                    0, false, false);
        }

        // The video container is listed first and the replay overlay and button last, running from
        // the video up to the replay controls.
        ViewUtils2.addViews(container,
                new View[]{
                        this.videoContainer,
                        this.countdownTimerView,
                        this.audioWaveView,
                        this.audioWaveButton,
                        this.overlayView,
                        this.topRightView,
                        this.bottomLeftView,
                        this.coverView,
                        this.replayOverlay,
                        this.replayButton});

        // The presenter and a playback presenter built from this ad and listener join the timer
        // list after all views are created.
        this.timers.add(this.presenter);
        playbackPresenter = PlaybackPresenter.create(this.adData, this.adListener);
        this.timers.add(playbackPresenter);

        updateCompactLayout(this.container.getWidth());
    }

    private void setupMarquee() {
        // Without a cardKey, neither the tag nor the label is built here, so audioWaveButton and
        // overlayView are not assigned.
        if (!StringUtils2.isEmpty(cardKey)) {
            int marqueeTextWidth = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
            int marqueeTagWidth =  settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
            int marqueeTagHeight = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
            int marqueeTagMarginLeft = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
            int marqueeTagMarginTop = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);
            int marqueeTextSize =   settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
            int marqueePadding = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
            int marqueePaddingRight = settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);
            // 5000 matches the id given to audioWaveView in onLayoutReady.
            this.audioWaveButton = createTag(
                    marqueeTagWidth, marqueeTagHeight,
                    marqueeTagMarginLeft, marqueeTagMarginTop,
                    5000);

            // The label shows cardKey and receives the tag and wave view as its child views.
            this.overlayView = createLabel(cardKey,
                    new View[]{audioWaveButton, audioWaveView},
                    marqueeTextWidth, marqueeTextSize,
                    marqueePadding, marqueePaddingRight);
        }
    }

    /**
     * Returns a tag of the given size placed right of anchorViewId with the given margins; it
     * starts fully transparent, so it is invisible until its alpha is raised.
     */
    protected AudioToggleButton createTag(int width, int height, int marginLeft, int marginTop, int anchorViewId) {
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);

        l.leftMargin = marginLeft;
        l.topMargin = marginTop;
        l.addRule(RelativeLayout.RIGHT_OF, anchorViewId);

        AudioToggleButton view = createSimpleImageView(width, height, l);

        view.setBackgroundDrawable(resourceLoader.loadDrawable("wifi_tag.png"));
        ViewHelper.setAlpha(view, 0.0f);
        return view;
    }

    /**
     * Builds white text on a label background, vertically centered and sized in raw pixels so the
     * settings value is used unscaled. Single-line mode is set only when textWidth is
     * WRAP_CONTENT, so a fixed width lets the text wrap.
     */
    protected FadingTextView createLabel(String text, View[] childViews, int textWidth, int textSize, int textPadding, int textPaddingRight) {
        FadingTextView markView = new FadingTextView(context);
        markView.childViews = childViews;
        markView.setBackgroundDrawable(resourceLoader.loadDrawable("bg_label.png"));
        markView.setTextColor(0xffffffff);
        markView.setGravity(Gravity.CENTER_VERTICAL);
        markView.setText(text);
        markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        markView.setPadding(textPadding, textPadding, textPaddingRight, textPadding);
        markView.setLayoutParams(new RelativeLayout.LayoutParams(textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (textWidth == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            markView.setSingleLine(true);
        }

        return markView;
    }

    /**
     * Each getter reads settings or loads a drawable on every call; the returned object caches
     * nothing.
     */
    protected WaveSource createAudioParams() {
        return new WaveSource() {

            @Override
            public int getStartOffset() {
                // Example: a long bar width of 12 and a shadow size of 2 give 12*4 - 2*3 = 42.
                return getLongBarWidth()*4 - getShadowOffset()*3;
            }

            @Override
            public int getHeight() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getLeftMargin() {
                // Left and top share one side-margin key, so the wave is inset equally from both
                // edges.
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getTopMargin() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getMinHeight() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getMaxHeight() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
            }

            @Override
            public int getLongBarWidth() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getShadowSize() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getShadowOffset() {
                return settings.getSize(LayoutSizes.SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public Drawable getShadowTopDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getShadowBottomDrawable() {
                return resourceLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getOnDrawable() {
                return resourceLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getOffDrawable() {
                return resourceLoader.loadDrawable("splash_eq_off.png");
            }

        };
    }

    @Override
    protected void onContentWidthChanged(int newWidth) {
        super.onContentWidthChanged(newWidth);
        // Engage params are scaled from adWidth, which this card fixed to the poster width in its
        // constructor.
        if (this.engageArea != null) {
            this.engageArea.setLayoutParams(createEngageParams());
        }
    }

    public static class VideoPosterCardFactory implements AdViewFactory {

        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData,
                                       AdEventListener adListener) {
            return new VideoPosterCard(context, adFormat, adData, adListener);
        }
    }
}
