/*
 * Shows a rewarded video scaled to fit the screen at its own aspect ratio. Its overlay views are
 * turned by 0, 90 or -90 degrees to match the video's orientation however the display is rotated.
 * The constructor fixes the video's orientation, the rotation and the scaled size.
 * attachToContainer builds the end card, the CTA background and the view-more button, applies the
 * rotation and adds the views; onConfigChanged reapplies the rotation. When the skip countdown
 * finishes it reports a skip and enables a skip mask that, like the skip button's close, calls
 * goBack. When playback stops with the end card enabled, the end card replaces the CTA, countdown
 * and icon, and showIfReady then declines to show again.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.TextAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.ad.AbstractAdView;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.FullScreenHost.DisplayMode;
import com.elderix.sdk.ui.view.countdown.FadingTextView;
import com.elderix.sdk.ui.view.skip.SkipButton;
import com.elderix.sdk.ui.view.wave.WaveLayout;
import com.elderix.sdk.util.ViewUtils2;

/**
 * Warnings are suppressed for the deprecated Android calls used below, such as
 * setBackgroundDrawable and getDefaultDisplay.
 */
@SuppressWarnings("deprecation")
public class RewardedVideoView extends AbstractAdView {
    /**
     * These hold the video size fitted to the available layout area in the constructor. They are
     * returned as the overlay size, so the content view matches the scaled video.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    /**
     * These are the icon margins captured in createIconButton and reused by applyRotationMargins
     * whenever the icon is repositioned for a rotation.
     */
    private int scaledMarginA;
    private int scaledMarginB;
    /**
     * This is the angle currently applied to the overlay views; computeRotation only ever yields
     * 0, 90 or -90.
     */
    private float rotation = 0.0f;
    /**
     * This is the CTA bar size from its spec, used to compute the shift that moves the bar back
     * after a 90 degree turn. Both values stay 0 until createCtaView runs, which gives no shift.
     */
    private float ctaWidth = 0.0f;
    private float ctaHeight = 0.0f;
    /**
     * This is true when the video is at least as tall as it is wide. It is fixed at construction
     * and is not changed by configuration changes.
     */
    protected boolean portrait = true;
    /**
     * This is set once the end card views are shown; after that, showIfReady returns false.
     */
    protected boolean endCardShown = false;
    protected AudioToggleButton endCardView = null;
    protected AudioToggleButton ctaBackground = null;
    protected RelativeLayout viewMoreLayout = null;

    public RewardedVideoView(Context context, AdFormat format, Ad2 ad2, AdViewFactory.AdEventListener listener) {
        super(context, format, ad2, listener);
        // Orientation and rotation are settled before the size, because the orientation decides
        // whether the portrait or the landscape layout supplies the available area.
        this.portrait = this.isPortraitVideo(ad2);
        this.rotation = this.computeRotation(context, this.portrait);
        int availWidth = this.portrait ? this.portraitLayout.getWidth() : this.landscapeLayout.getWidth();
        int availHeight = this.portrait ? this.portraitLayout.getHeight() : this.landscapeLayout.getHeight();
        VideoAsset videoAsset = (VideoAsset)ad2.getAsset(AssetSlot.VIDEO);
        int actualHeight = videoAsset.getHeight();
        int actualWidth = videoAsset.getWidth();
        // Fit the video into the available area while keeping its aspect ratio
        if (actualWidth > availWidth || actualHeight > availHeight) {
            // Downscale case: the axis that overflows most sets the factor. Example: a 2000x1000
            // video in a 1920x1080 area gives ratioX 1.0417 and ratioY 0.926, so the width becomes
            // 1920 and the height 1000 / 1.0417 = 960.
            float ratioX = (float)actualWidth / (float)availWidth;
            float ratioY = (float)actualHeight / (float)availHeight;
            if (ratioX > ratioY) {
                this.scaledWidth = availWidth;
                this.scaledHeight = (int)((float)actualHeight / ratioX);
            } else {
                this.scaledWidth = (int)((float)actualWidth / ratioY);
                this.scaledHeight = availHeight;
            }
        } else {
            // Upscale case: the axis with the smaller growth factor limits the size. Example: a
            // 640x480 video in a 1920x1080 area gives ratioX 3 and ratioY 2.25, so the video grows
            // by 2.25 to 1440x1080.
            float ratioX = (float)availWidth / (float)actualWidth;
            float ratioY = (float)availHeight / (float)actualHeight;
            if (ratioX > ratioY) {
                this.scaledWidth = (int)((float)actualWidth * ratioY);
                this.scaledHeight = availHeight;
            } else {
                this.scaledWidth = availWidth;
                this.scaledHeight = (int)((float)actualHeight * ratioX);
            }
        }
        // This starts true; the skip listener's onCountdownFinished clears it.
        this.completed = true;
    }

    @Override
    protected boolean computeContentRect() {
        // Returning false makes onPlaybackStop show the end card whenever endCardEnabled is set.
        return false;
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected RelativeLayout.LayoutParams createContentLayoutParams() {
        // The content is sized to the scaled video and centered, so any leftover space is split
        // evenly on both sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.getOverlayWidth(), this.getOverlayHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    protected View.OnClickListener createContentClickListener() {
        // No content click listener is supplied. The CTA bar, end card, CTA background and
        // view-more views carry their own touch or click listeners instead.
        return null;
    }

    @Override
    public void attachToContainer(RelativeLayout container) {
        // The order matters here. The base class builds the shared views first, and the end card
        // views are created and hidden before they are added. ctaView needs an id before
        // applyRotation, because applyRotationMargins anchors the icon ABOVE, BELOW or RIGHT_OF it
        // by that id.
        super.attachToContainer(container);
        this.endCardView = this.createEndCardView();
        this.ctaBackground = this.createCtaBackground();
        this.viewMoreLayout = this.createViewMoreLayout();
        this.hideEndCardViews();
        ViewUtils2.generateIds(this.ctaView);
        // The countdown starts invisible, and showControls makes it visible.
        ViewUtils2.setVisibility(View.INVISIBLE, this.countdownView);
        this.applyRotation(this.rotation);
        // Children added later draw on top, so the end card views cover the video while the skip
        // button and skip mask stay above the end card.
        ViewUtils2.addViews(container, this.contentView, this.ctaView, this.iconView, this.countdownView, this.overlayView, this.endCardView, this.ctaBackground, this.viewMoreLayout, this.skipButton, this.skipMask);
        this.finishLayout();
    }

    @Override
    protected int getOverlayWidth() {
        return this.scaledWidth;
    }

    @Override
    protected int getOverlayHeight() {
        return this.scaledHeight;
    }

    @Override
    public boolean showIfReady() {
        // Once the end card has been shown, this returns false without asking the base class.
        if (this.endCardShown) {
            return false;
        }
        return super.showIfReady();
    }

    @Override
    protected void onPlaybackStart() {
        super.onPlaybackStart();
        if (this.skipButton != null) {
            // The skip countdown is started each time playback starts.
            this.skipButton.start();
        }
    }

    @Override
    protected void onPlaybackStop() {
        super.onPlaybackStop();
        // Because computeContentRect is false here, this reduces to endCardEnabled. If it is set
        // the end card is shown; otherwise the skip countdown is stopped.
        if (this.endCardEnabled && !this.computeContentRect()) {
            this.showEndCardViews();
        } else if (this.skipButton != null) {
            this.skipButton.stop();
        }
    }

    @Override
    protected AudioToggleButton createIconButton(int width, int height, int marginB, int marginA, int style) {
        // The margins are remembered so that each later rotation can reapply them to the icon.
        this.scaledMarginA = marginA;
        this.scaledMarginB = marginB;
        return super.createIconButton(width, height, marginB, marginA, style);
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected SkipButton createSkipButton() {
        int skipSize = this.settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_SIZE);
        // The countdown length is the smaller of the ad's skip delay for the current cue and
        // getCustomHeight().
        long skipAt = Math.min(getSkipDelay(this.adData, this.currentCue), this.getCustomHeight());
        SkipButton skipButton = new SkipButton(this.context, skipSize, skipAt);
        skipButton.setListener(new SkipButton.Listener(){

            @Override
            public void onClose() {
                RewardedVideoView.this.goBack();
            }

            @Override
            public void onCountdownFinished() {
                // This clears the flag the constructor set once the countdown has run out.
                RewardedVideoView.this.completed = false;
                // The skip event is posted to the main handler and is dropped when there is no
                // handler. The mask is enabled straight away, without waiting for the posted
                // event.
                if (RewardedVideoView.this.mainHandler != null) {
                    RewardedVideoView.this.mainHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            if (RewardedVideoView.this.adListener != null) {
                                RewardedVideoView.this.adListener.onSkip();
                            }
                        }
                    });
                }
                RewardedVideoView.this.skipMask.setEnabled(true);
            }
        });
        return skipButton;
    }

    /**
     * This pins the skip button to the corner that the view's top right turns into: top right at
     * 0, bottom right at 90 and top left at -90, with the margin on both outer edges. Any other
     * angle gets neither rules nor margins.
     */
    private void applySkipButtonLayout(SkipButton skipButton, float rotation, LayoutSizes settings) {
        int width = settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_SIZE);
        int margin = settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_MARGIN);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        if (rotation == 0.0f) {
            params.topMargin = margin;
            params.rightMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == 90.0f) {
            params.bottomMargin = margin;
            params.rightMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == -90.0f) {
            params.topMargin = margin;
            params.leftMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        skipButton.setLayoutParams(params);
    }

    @Override
    protected AudioToggleButton createSkipMask() {
        // The mask starts disabled so it cannot close the ad early; onCountdownFinished enables
        // it, and a click on it calls goBack.
        int size = this.settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_MASK_SIZE);
        AudioToggleButton skipMask = new AudioToggleButton(this.context, size, size, DisplayMode.NORMAL);
        skipMask.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                RewardedVideoView.this.goBack();
            }
        });
        skipMask.setEnabled(false);
        return skipMask;
    }

    private void applySkipMaskLayout(AudioToggleButton skipMask, float rotation, LayoutSizes settings) {
        // This uses the same corner placement as applySkipButtonLayout but without margins, so the
        // mask sits flush in the corner.
        int size = settings.getSize(LayoutSizes.SizeKey.SKIPPABLE_MASK_SIZE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        if (rotation == 0.0f) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == 90.0f) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == -90.0f) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        skipMask.setLayoutParams(params);
    }

    @Override
    protected WaveLayout createCtaView() {
        WaveLayout.BarSource ctaSpec;
        RelativeLayout.LayoutParams ctaParams;
        // Portrait bars are pinned top left, with marginY on top and marginX on the left.
        // Landscape bars are pinned top right with the two swapped: marginX on top and marginY on
        // the right. applyCtaRotationMargins sets the margins again for the current rotation.
        if (this.portrait) {
            ctaSpec = this.getPortraitCtaSpec();
            ctaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ctaSpec.getHeight());
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ctaParams.topMargin = ctaSpec.getMarginY();
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ctaParams.leftMargin = ctaSpec.getMarginX();
        } else {
            ctaSpec = this.getLandscapeCtaSpec();
            ctaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ctaSpec.getHeight());
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ctaParams.topMargin = ctaSpec.getMarginX();
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ctaParams.rightMargin = ctaSpec.getMarginY();
        }
        // These are kept for the rotation shift computed in applyRotation.
        this.ctaWidth = ctaSpec.getWidth();
        this.ctaHeight = ctaSpec.getHeight();
        WaveLayout ctaBar = WaveLayout.create(this.context, ctaSpec, ctaParams, DisplayMode.NORMAL);
        // Touches on the bar go to the shared ad touch listener.
        ctaBar.setOnTouchListener(this.adTouchListener);
        return ctaBar;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
        // The display rotation may have changed, so the angle is recomputed against the unchanged
        // video orientation and every overlay view is repositioned and turned again.
        this.rotation = this.computeRotation(this.context, this.portrait);
        if (this.countdownView != null) {
            // The countdown gets its own rotation update in addition to the layout change made by
            // applyRotation.
            this.countdownView.updateRotation(this.rotation);
        }
        this.applyRotation(this.rotation);
    }

    @Override
    protected void hideControls() {
        super.hideControls();
        ViewUtils2.setVisibility(View.INVISIBLE, this.ctaView, this.countdownView, this.iconView);
    }

    @Override
    protected void showControls() {
        super.showControls();
        ViewUtils2.setVisibility(View.VISIBLE, this.ctaView, this.countdownView, this.iconView);
        // The countdown is given the current rotation each time the controls are shown again.
        if (this.countdownView != null) {
            this.countdownView.updateRotation(this.rotation);
        }
    }

    protected AudioToggleButton createEndCardView() {
        // This is an overlay-sized button showing the ENDCARD1 image, with its own touch listener.
        AudioToggleButton endCard = this.createOverlayButton();
        this.loadImage(AssetSlot.ENDCARD1, endCard);
        endCard.setOnTouchListener(this.createTouchListener());
        return endCard;
    }

    protected AudioToggleButton createCtaBackground() {
        // This is a black layer at alpha 128 of 255 that sits behind the view-more button. It
        // stays null when the ad has no call-to-action asset.
        AudioToggleButton background = null;
        Asset ctaAsset = this.adData.getAsset(AssetSlot.CALL_TO_ACTION);
        if (ctaAsset != null) {
            background = this.createOverlayButton();
            background.setBackgroundColor(Color.BLACK);
            background.getBackground().setAlpha(128);
            background.setOnTouchListener(this.createTouchListener());
        }
        return background;
    }

    protected RelativeLayout createViewMoreLayout() {
        RelativeLayout.LayoutParams vmp = new RelativeLayout.LayoutParams(this.settings.getSize(LayoutSizes.SizeKey.VIEW_MORE_W), this.settings.getSize(LayoutSizes.SizeKey.VIEW_MORE_H));
        vmp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout viewMoreLayout = null;
        // The layout is built only when a call-to-action asset exists and is null otherwise. A
        // button with the CTA image and a bold white label with the CTA text share one centered
        // params object and one click listener, stacked in a centered wrapping layout.
        if (this.adData.getAsset(AssetSlot.CALL_TO_ACTION) != null) {
            viewMoreLayout = new RelativeLayout(this.context);
            AudioToggleButton viewMoreButton = new AudioToggleButton(this.context, this.settings.getSize(LayoutSizes.SizeKey.VIEW_MORE_W), this.settings.getSize(LayoutSizes.SizeKey.VIEW_MORE_H));
            viewMoreButton.setLayoutParams(vmp);
            viewMoreButton.setBackgroundDrawable(this.resourceLoader.loadDrawable("rewarded_video_cta_btn.png"));
            viewMoreButton.setOnClickListener(this.clickListener);
            TextView vmText = new TextView(this.context);
            vmText.setText(this.getCtaText(this.adData));
            vmText.setLayoutParams(vmp);
            vmText.setGravity(Gravity.CENTER);
            vmText.setTypeface(null, Typeface.BOLD);
            vmText.setTextColor(Color.parseColor("#ffffff"));
            vmText.setOnClickListener(this.clickListener);
            // The text size is in raw pixels, taken from the layout sizes like the button
            // dimensions.
            vmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.getSize(LayoutSizes.SizeKey.VIEW_MORE_TEXT_SIZE));
            RelativeLayout.LayoutParams vmLayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            vmLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewMoreLayout.setLayoutParams(vmLayoutparams);
            viewMoreLayout.addView(viewMoreButton);
            viewMoreLayout.addView(vmText);
        }
        return viewMoreLayout;
    }

    protected void showEndCardViews() {
        ViewUtils2.setVisibility(View.VISIBLE, this.endCardView);
        ViewUtils2.setVisibility(View.VISIBLE, this.ctaBackground);
        ViewUtils2.setVisibility(View.VISIBLE, this.viewMoreLayout);
        // The CTA, countdown and icon are removed from layout with GONE, and the flag set next
        // blocks showIfReady.
        ViewUtils2.setVisibility(View.GONE, this.ctaView, this.countdownView, this.iconView);
        this.endCardShown = true;
    }

    protected void hideEndCardViews() {
        ViewUtils2.setVisibility(View.GONE, this.endCardView);
        ViewUtils2.setVisibility(View.GONE, this.ctaBackground);
        ViewUtils2.setVisibility(View.GONE, this.viewMoreLayout);
    }

    /**
     * This is called from attachToContainer and onConfigChanged. It sets the layout rules and
     * margins first, then applies the turns and shifts through ViewPropertyAnimator with zero
     * duration so they take effect without a visible animation.
     */
    private void applyRotation(float newRotation) {
        this.applyCtaRotationMargins(this.ctaView, newRotation);
        this.applySkipMaskLayout(this.skipMask, newRotation, this.settings);
        this.applySkipButtonLayout(this.skipButton, newRotation, this.settings);
        this.rotateView(this.overlayView, newRotation);
        this.rotateView(this.skipButton, newRotation);
        float ctaOffset = 0.0f;
        // A rotated view turns around its center, so shift it back into place
        if (newRotation == 90.0f) {
            // Example: a 600x100 bar gives a shift of 250 on both axes, positive at 90 and
            // negative at -90.
            ctaOffset = this.ctaWidth * 0.5f - this.ctaHeight * 0.5f;
        } else if (newRotation == -90.0f) {
            ctaOffset = -(this.ctaWidth * 0.5f - this.ctaHeight * 0.5f);
        }
        this.transformView(this.ctaView, newRotation, ctaOffset, ctaOffset);
        if (this.iconView != null) {
            this.applyRotationMargins(this.iconView, newRotation);
            float transXforIcon = 0.0f;
            if (newRotation == 90.0f || newRotation == -90.0f) {
                // The icon is shifted by half the difference of its sides, with the sign taken
                // from the direction, and its vertical shift also adds twice the CTA shift.
                // Example: a 120x80 icon with a 600x100 bar at -90 gives transX -20 and transY 2 *
                // -250 - 20 = -520.
                transXforIcon = ((float)this.iconView.getLayoutParams().width - (float)this.iconView.getLayoutParams().height) * 0.5f * (newRotation / 90.0f);
            }
            this.transformView(this.iconView, newRotation, transXforIcon, 2.0f * ctaOffset + transXforIcon);
        }
        if (this.countdownView != null) {
            // The countdown gets only the corner rules, without margins.
            this.rotateSkipView(this.countdownView, newRotation);
            this.rotateView(this.countdownView, newRotation);
        }
        this.rotateView(this.endCardView, newRotation);
        this.rotateView(this.ctaBackground, newRotation);
        this.rotateView(this.viewMoreLayout, newRotation);
        // rotateEndCard turns the content view, so the video turns together with the overlays.
        this.rotateEndCard(newRotation);
    }

    private void rotateView(View v, float rot) {
        // Null views are skipped, which covers the end card views that were never built.
        if (v != null) {
            ViewPropertyAnimator.animate(v).setDuration(0L).rotation(rot);
        }
    }

    private void transformView(View vw, float rot, float transX, float transY) {
        if (vw != null) {
            ViewPropertyAnimator.animate(vw).setDuration(0L).rotation(rot).translationX(transX).translationY(transY);
        }
    }

    protected void rotateEndCard(float rot) {
        ViewPropertyAnimator.animate(this.contentView).setDuration(0L).rotation(rot);
    }

    private String getCtaText(Ad2 ad) {
        Asset ctaAsset;
        // This returns an empty string for a null ad or a missing CTA asset; otherwise the asset
        // is cast to TextAsset.
        if (ad != null && (ctaAsset = ad.getAsset(AssetSlot.CALL_TO_ACTION)) != null) {
            return ((TextAsset)ctaAsset).getText();
        }
        return "";
    }

    // Angle by which the views are turned so the video keeps its own orientation
    private float computeRotation(Context context, boolean portrait) {
        // At ROTATION_0 and ROTATION_180 a landscape video is turned 90. At ROTATION_90 a portrait
        // video is turned -90, and at ROTATION_270 a portrait video is turned 90. Every other
        // case, including an unlisted display rotation, gives 0.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: {
                if (!portrait) {
                    return 90.0f;
                }
                return 0.0f;
            }
            case Surface.ROTATION_90: {
                if (portrait) {
                    return -90.0f;
                }
                return 0.0f;
            }
            case Surface.ROTATION_180: {
                if (!portrait) {
                    return 90.0f;
                }
                return 0.0f;
            }
            case Surface.ROTATION_270: {
                if (portrait) {
                    return 90.0f;
                }
                return 0.0f;
            }
        }
        return 0.0f;
    }

    private boolean isPortraitVideo(Ad2 ad) {
        VideoAsset videoAsset = (VideoAsset)ad.getAsset(AssetSlot.VIDEO);
        int actualHeight = videoAsset.getHeight();
        int actualWidth = videoAsset.getWidth();
        // Because the test is width <= height, a square video counts as portrait.
        return actualWidth <= actualHeight;
    }

    private void applyRotationRules(View view, int rotation) {
        // This pins the view to a parent corner for each angle: bottom left at -90, top left at 0
        // and top right at 90, clearing the opposite edges. Any other value leaves the rules as
        // they were.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        switch (rotation) {
            case -90: {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            }
            case 0: {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            }
            case 90: {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
        }
        view.setLayoutParams(params);
    }

    private void applyRotationMargins(AudioToggleButton btn, float rotation) {
        RelativeLayout.LayoutParams params;
        // This starts from the corner rules and then adjusts them so the icon sits beside the CTA
        // bar: above it at -90, to its right at 0 and below it at 90. For example, at 0
        // ALIGN_PARENT_LEFT is cleared again and RIGHT_OF the bar applies, with marginA on top and
        // marginB on the left.
        this.applyRotationRules(btn, (int)rotation);
        params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
        switch ((int)rotation) {
            case -90: {
                params.bottomMargin = this.scaledMarginB;
                params.leftMargin = this.scaledMarginA;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ABOVE, this.ctaView.getId());
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            }
            case 0: {
                params.topMargin = this.scaledMarginA;
                params.leftMargin = this.scaledMarginB;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ABOVE, 0);
                params.addRule(RelativeLayout.RIGHT_OF, this.ctaView.getId());
                break;
            }
            case 90: {
                params.topMargin = this.scaledMarginB;
                params.rightMargin = this.scaledMarginA;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.BELOW, this.ctaView.getId());
                params.addRule(RelativeLayout.ABOVE, 0);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            }
        }
        btn.setLayoutParams(params);
    }

    private void rotateSkipView(FadingTextView fv, float rotation) {
        this.applyRotationRules(fv, (int)rotation);
    }

    private void applyCtaRotationMargins(WaveLayout ctaBar, float rotation) {
        WaveLayout.BarSource ctaSpec;
        // The portrait spec supplies the margins at 0 and the landscape spec at 90 and -90.
        // marginY always goes on the top or bottom edge, and marginX on the left or right edge.
        this.applyRotationRules(ctaBar, (int)rotation);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ctaBar.getLayoutParams();
        if (rotation == 0.0f) {
            ctaSpec = this.getPortraitCtaSpec();
            params.topMargin = ctaSpec.getMarginY();
            params.leftMargin = ctaSpec.getMarginX();
        } else if (rotation == 90.0f) {
            ctaSpec = this.getLandscapeCtaSpec();
            params.topMargin = ctaSpec.getMarginY();
            params.rightMargin = ctaSpec.getMarginX();
        } else if (rotation == -90.0f) {
            ctaSpec = this.getLandscapeCtaSpec();
            params.bottomMargin = ctaSpec.getMarginY();
            params.leftMargin = ctaSpec.getMarginX();
        }
        ctaBar.setLayoutParams(params);
    }

    /**
     * This factory builds a RewardedVideoView for every ad it is given.
     */
    public static class RewardedVideoViewFactory
    implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad2, AdViewFactory.AdEventListener listener) {
            return new RewardedVideoView(context, adFormat, ad2, listener);
        }
    }

}
