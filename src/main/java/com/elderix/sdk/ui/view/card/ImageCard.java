/*
 * Static image card: the first image asset is loaded into an ImageView that spans the ad width at
 * a height scaled from the image's aspect ratio, centered in the container. onLayoutReady builds
 * the image, shadows and the optional ad icon, sponsor icon, countdown and indicator. Width
 * changes recompute the image params, the compact layout and the ad view's placement through
 * relayoutAd. Touches on the image and on the container both go through listeners from
 * createTouchListener.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.CardAdView;

public class ImageCard extends CardAdView {

    public ImageCard(Context context, AdFormat adFormat, Ad2 adData, AdEventListener adListener) {
        super(context, adFormat, adData, adListener);
    }

    /**
     * Centered box of adWidth by the scaled image height, pushed down by one border width.
     */
    protected RelativeLayout.LayoutParams computeContentRect() {
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.IMAGE1));
        l.addRule(RelativeLayout.CENTER_IN_PARENT);
        l.topMargin = borderWidth;

        return l;
    }

    @Override
    public void relayoutAd() {
        // Does nothing until both the container and adView exist; unlike computeContentRect, it
        // offsets by three border widths.
        if (container != null && adView != null) {
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.IMAGE1));
            l.addRule(RelativeLayout.CENTER_IN_PARENT);
            l.topMargin = borderWidth*3;

            // In sandbox mode the debug overlay gets the same box; it is removed first because
            // adding a view that already has a parent throws.
            if (SdkConfig.sandboxMode) {
                container.removeView(debugText);
                debugText.setLayoutParams(l);
                container.addView(debugText);
            }

            container.removeView(adView);

            // A separate params object is built for adView so it does not share one instance with
            // debugText.
            l = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.IMAGE1));
            l.addRule(RelativeLayout.CENTER_IN_PARENT);
            l.topMargin = borderWidth*3;

            adView.setLayoutParams(l);
            container.addView(adView);
        }
    }

    @Override
    protected void onLayoutReady(RelativeLayout container) {
        logoImage = new ImageView(this.context);
        // FIT_XY stretches the image to exactly the box, ignoring its aspect ratio, with a white
        // background behind it.
        logoImage.setBackgroundColor(0xFFFFFFFF);
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        logoImage.setLayoutParams(computeContentRect());
        logoImage.setOnTouchListener(createTouchListener());

        container.setEnabled(true);
        container.setOnTouchListener(createTouchListener());

        // PosterCard's relayoutAd aligns the ad view to the view carrying this content id.
        logoImage.setId(VIEW_ID_CONTENT);
        loadImage(AssetSlot.IMAGE1, logoImage);

        // The image is added before the icons, countdown and indicator, so those later children
        // draw over it.
        container.addView(logoImage);
        addShadows((ViewGroup)container);

        if (!hideAdIcon) {
            this.topRightView = this.createAdIcon(false, 0);
            if (this.topRightView != null) {
                container.addView(this.topRightView);
            }
        }

        if (!hideSponsorIcon) {
            this.bottomLeftView = this.createSponsorIcon(
                    this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
                    this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
                    this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG),
                    false,
                    0, false, false);
            if (this.bottomLeftView != null) {
                container.addView(this.bottomLeftView);
            }
        }

        if (this.countdownView != null) {
            container.addView(this.countdownView);
        }

        if (this.indicator != null) {
            container.addView(this.indicator);
        }

        updateCompactLayout(adWidth);
    }

    @Override
    protected void onContentWidthChanged(int newWidth) {
        super.onContentWidthChanged(newWidth);
        // computeContentRect reads adWidth, so the box reflects whatever width the card holds
        // after the base class has handled the change.
        this.logoImage.setLayoutParams(computeContentRect());

        updateCompactLayout(newWidth);
        relayoutAd();
    }

    /**
     * Returns and stores the scaled image height. Example: a 1280x720 image at adWidth 640 gives
     * 720 * 0.5 = 360.
     */
    @Override
    public int computeAdHeight() {
        ImageAsset image = (ImageAsset)adData.getAsset(AssetSlot.IMAGE1);
        int width = image.getWidth();
        int height = image.getHeight();

        // Returns 0 without touching adHeight only when both sides are zero.
        if (width == 0 && height == 0) {
            return 0;
        }
        adHeight = (int) (height * ((float) this.adWidth / width));
        return adHeight;
    }

    public static class ImageCardFactory implements AdViewFactory {

        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData,
                                       AdEventListener adListener) {
            return new ImageCard(context, adFormat, adData, adListener);
        }
    }
}
