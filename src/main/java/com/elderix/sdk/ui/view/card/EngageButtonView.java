/*
 * Plays a countdown video ad with a tappable engage button laid over the overlay area.
 * attachToContainer first lets the base class build the shared views. It then creates the engage
 * button, adds the views in drawing order, and adds the countdown and overlay last so they sit on
 * top. When playback starts the engage button is shown and the skip button is started; when
 * playback stops the engage button is removed with GONE and the skip button is stopped.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.property.Bounds;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.CountdownVideoView;
import com.elderix.sdk.util.ViewUtils2;

public class EngageButtonView extends CountdownVideoView {
    private ImageButton engageButton = null;
    private Bounds engageArea = null;

    public EngageButtonView(Context context, AdFormat adFormat, Ad2 ad2, AdViewFactory.AdEventListener listener) {
        super(context, adFormat, ad2, listener);
        // Starts true, so onPlaybackStart does not rewind the skip button until this flag is
        // cleared.
        this.completed = true;
    }

    @Override
    protected RelativeLayout.LayoutParams createContentLayoutParams() {
        // The params carry only a size and no placement rules, so the content sits at the
        // container's top left.
        return new RelativeLayout.LayoutParams(this.getOverlayWidth(), this.getOverlayHeight());
    }

    @Override
    protected boolean computeContentRect() {
        // Returning true makes the condition in onPlaybackStop always hold, so the skip button is
        // stopped on every playback stop.
        return true;
    }

    @Override
    public void attachToContainer(RelativeLayout container) {
        super.attachToContainer(container);
        // The button is built after the base class has attached its views, because it needs the ad
        // data and the overlay size.
        this.engageButton = this.createEngageButton();
        if (this.engageButton != null) {
            this.engageButton.setOnTouchListener(this.createTouchListener());
        }
        // Children added later draw on top, so the engage button sits over the video but under the
        // cover, icon, status and info views.
        ViewUtils2.addViews(container, this.contentView, this.engageButton, this.coverView, this.iconView, this.statusView, this.infoView);
        this.addCountdown(container);
        this.finishLayout();
        // The countdown and overlay are added after finishLayout, which makes them the topmost
        // children.
        ViewUtils2.addViews(container, this.countdownView, this.overlayView);
    }

    protected ImageButton createEngageButton() {
        // With an engage area, the button is an empty, transparent tap region placed over that
        // area. Without one, it is a bottom-right image button showing the ACTION_BUTTON asset.
        if (this.adData.getProperties().contains(PropertyKey.ENGAGE_AREA)) {
            this.engageArea = this.adData.getProperties().getEngageArea();
            // Engage area coordinates are given for a height of 720
            float scaleFactor = (float)this.getOverlayHeight() / 720.0f;
            // Example: an overlay 1080 pixels high gives a factor of 1.5, so an area at left 100,
            // top 50, 200x80 becomes margins of 150 and 75 and a 300x120 button.
            RelativeLayout.LayoutParams engageButtonParams = new RelativeLayout.LayoutParams((int)((float)this.engageArea.getWidth() * scaleFactor), (int)((float)this.engageArea.getHeight() * scaleFactor));
            engageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            engageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            engageButtonParams.leftMargin = (int)((float)this.engageArea.getLeft() * scaleFactor);
            engageButtonParams.topMargin = (int)((float)this.engageArea.getTop() * scaleFactor);
            ImageButton engageButton = new ImageButton(this.context);
            engageButton.setLayoutParams(engageButtonParams);
            // With no background and no image, only the touch region remains.
            engageButton.setBackgroundDrawable(null);
            return engageButton;
        }
        RelativeLayout.LayoutParams engageButtonParams = new RelativeLayout.LayoutParams(this.landscapeLayout.getSize(ScreenLayout.LayoutKey.G_ENGAGE_WIDTH), this.landscapeLayout.getSize(ScreenLayout.LayoutKey.G_ENGAGE_HEIGHT));
        engageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        engageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton engageButton = new ImageButton(this.context);
        // FIT_XY stretches the image to the landscape layout's engage size and ignores its aspect
        // ratio.
        engageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        engageButton.setLayoutParams(engageButtonParams);
        this.loadImage(AssetSlot.ACTION_BUTTON, engageButton);
        return engageButton;
    }

    @Override
    protected void onPlaybackStart() {
        super.onPlaybackStart();
        this.showControls();
        if (this.engageButton != null) {
            this.engageButton.setVisibility(View.VISIBLE);
        }
        if (this.skipButton != null) {
            // The skip countdown is rewound only when completed is false; the constructor sets it
            // to true.
            if (!this.completed) {
                this.skipButton.seekTo(0L);
            }
            this.skipButton.start();
        }
    }

    @Override
    protected void onPlaybackStop() {
        super.onPlaybackStop();
        if (this.engageButton != null) {
            this.engageButton.setVisibility(View.GONE);
        }
        if (!this.endCardEnabled || this.computeContentRect()) {
            if (this.skipButton != null) {
                this.skipButton.stop();
            }
        }
    }
}
