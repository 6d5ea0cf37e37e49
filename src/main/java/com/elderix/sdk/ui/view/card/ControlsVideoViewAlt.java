/*
 * Builds the same skip-button and sponsor-icon overlay on an image-button ad as the
 * screenLayout-based view, but reads every size from screenLayout2 and its LayoutSize keys. The
 * overlay width and height follow the ad type. attachToContainer runs the superclass attach first,
 * then adds each control only if it was created. A nested Factory creates instances for
 * AdViewFactory callers.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.ImageButtonAdView;

/**
 * Same skip button and sponsor icon setup as ControlsVideoView, but sizes come from ScreenLayout2
 * through screenLayout2.
 */
public class ControlsVideoViewAlt extends ImageButtonAdView {

    /**
     * Passes every argument straight to ImageButtonAdView and adds no setup of its own.
     */
    public ControlsVideoViewAlt(
            Context context,
            AdFormat adFormat,
            Ad2 ad,
            AdViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, ad, adEventListener);
    }

    @Override
    protected int getOverlayWidth() {
        // Image and end-card ads get screenLayout2's full width; every other type gets its
        // CONTENT_WIDTH size.
        return com.elderix.sdk.model.format.AdFormat.isImageOrEndCard(adData.getAdType()) ? this.screenLayout2.getWidth() : this.screenLayout2.getSize(ScreenLayout2.LayoutSize.CONTENT_WIDTH);
    }

    @Override
    protected int getOverlayHeight() {
        // Uses the same rule as the width: full screenLayout2 height for image and end-card ads,
        // CONTENT_HEIGHT for everything else.
        return com.elderix.sdk.model.format.AdFormat.isImageOrEndCard(adData.getAdType()) ? this.screenLayout2.getHeight() : this.screenLayout2.getSize(ScreenLayout2.LayoutSize.CONTENT_HEIGHT);
    }

    @Override
    public void attachToContainer(RelativeLayout adContainer) {
        // The superclass attach runs first, so the skip button and sponsor icon are appended
        // afterwards and sit above its views in the container.
        super.attachToContainer(adContainer);
        // The skip button is sized from the G_SKIP_WIDTH and G_SKIP_HEIGHT entries and kept in
        // closeButton, where other code can reach it.
        this.closeButton = this.createImageButton(
                this.screenLayout2.getSize(ScreenLayout2.LayoutSize.G_SKIP_WIDTH),
                this.screenLayout2.getSize(ScreenLayout2.LayoutSize.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");
        // A null result from createImageButton means nothing is added and closeButton stays null.
        if(this.closeButton != null) {
            adContainer.addView(this.closeButton);
        }

        // Icon width, height and margin come from the three AD_SPONSOR_ICON entries; the other
        // arguments are the same literals the screenLayout-based view uses.
        this.bottomLeftView  = this.createSponsorIcon(
                this.screenLayout2.getSize(ScreenLayout2.LayoutSize.AD_SPONSOR_ICON_W),
                this.screenLayout2.getSize(ScreenLayout2.LayoutSize.AD_SPONSOR_ICON_H),
                this.screenLayout2.getSize(ScreenLayout2.LayoutSize.AD_SPONSOR_ICON_MG),
                false,
                -1,
                false,
                true
        );
        // When createSponsorIcon returns null, bottomLeftView stays null and the container is left
        // unchanged.
        if(this.bottomLeftView != null) {
            adContainer.addView(this.bottomLeftView);
        }
    }

    /**
     * Creates this screenLayout2-based view when a caller asks an AdViewFactory for one.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad, AdViewFactory.AdEventListener adEventListener) {
            return new ControlsVideoViewAlt(context, adFormat, ad, adEventListener);
        }
    }
}
