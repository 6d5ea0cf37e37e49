/*
 * Shows an image-button ad with a skip button and a sponsor icon laid over it, using sizes from
 * the shared screenLayout. The overlay size depends on the ad type. attachToContainer first runs
 * the superclass attach, then builds the skip button and the sponsor icon and adds each to the
 * container only when it was created. The nested Factory is how callers get instances through the
 * AdViewFactory interface.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.ImageButtonAdView;

public class ControlsVideoView extends ImageButtonAdView {
    public ControlsVideoView(
            Context context,
            AdFormat adFormat,
            Ad2 ad,
            AdViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, ad, adEventListener);
    }

    @Override
    protected int getOverlayWidth() {
        // Image and end-card ads use the full configured width; other types use the content width.
        return com.elderix.sdk.model.format.AdFormat.isImageOrEndCard(adData.getAdType()) ? this.screenLayout.getWidth() :this.screenLayout.getSize(ScreenLayout.LayoutKey.CONTENT_WIDTH);
    }

    @Override
    protected int getOverlayHeight() {
        // Uses the same ad-type rule as the width, so image and end-card ads get the full
        // configured height and every other type gets the content height.
        return com.elderix.sdk.model.format.AdFormat.isImageOrEndCard(adData.getAdType()) ? this.screenLayout.getHeight() :this.screenLayout.getSize(ScreenLayout.LayoutKey.CONTENT_HEIGHT);
    }

    @Override
    public void attachToContainer(RelativeLayout adContainer) {
        // Runs before the button and icon are created, so they are appended after anything the
        // superclass adds and are drawn above it in the RelativeLayout.
        super.attachToContainer(adContainer);

        // The skip button takes its width and height from the G_SKIP layout keys and is stored in
        // closeButton; the two image file names are passed through unchanged.
        this.closeButton = this.createImageButton(
                this.screenLayout.getSize(ScreenLayout.LayoutKey.G_SKIP_WIDTH),
                this.screenLayout.getSize(ScreenLayout.LayoutKey.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");
        // createImageButton may return null, and then no button is added and closeButton stays
        // null.
        if(this.closeButton != null) {
            adContainer.addView(this.closeButton);
        }

        // The sponsor icon's width, height and margin come from the AD_SPONSOR_ICON layout keys;
        // the remaining arguments are fixed literals.
        this.bottomLeftView = this.createSponsorIcon(
                this.screenLayout.getSize(ScreenLayout.LayoutKey.AD_SPONSOR_ICON_W),
                this.screenLayout.getSize(ScreenLayout.LayoutKey.AD_SPONSOR_ICON_H),
                this.screenLayout.getSize(ScreenLayout.LayoutKey.AD_SPONSOR_ICON_MG),
                false,
                -1,
                false,
                true
        );
        if(this.bottomLeftView != null) {
            adContainer.addView(this.bottomLeftView);
        }

    }

    /**
     * Lets a caller that only knows AdViewFactory create this view with the same four arguments as
     * the constructor.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad, AdViewFactory.AdEventListener adEventListener) {
            return new ControlsVideoView(context, adFormat, ad, adEventListener);
        }
    }
}
