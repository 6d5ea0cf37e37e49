/*
 * Image card variant with a fixed width taken from the poster layout size, and with no shadows and
 * no border. getCardHeight zeroes borderWidth before returning the image height. relayoutAd aligns
 * the ad view to all four edges of the content view instead of building a centered box.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.AdViewFactory.AdEventListener;
import com.elderix.sdk.ui.view.ad.BaseAdView;

public class PosterCard extends ImageCard {

    public PosterCard(Context context, AdFormat adFormat, Ad2 adData, AdEventListener adListener) {
        super(context, adFormat, adData, adListener);

        // Overrides the width the base card chose, so computeAdHeight scales the image to the
        // poster width.
        this.adWidth = settings.getSize(LayoutSizes.SizeKey.CARD_POSTER_BD_W);
    }

    @Override
    protected void addShadows(ViewGroup vg) {
    }

    @Override
    protected int getCardHeight() {
        // Side effect: any later layout that reads borderWidth, such as the content box's top
        // margin, sees 0 once this has run.
        this.borderWidth = 0;
        return adHeight;
    }

    @Override
    public void relayoutAd() {
        if (container != null && adView != null && logoImage!=null) {
            // This is logoImage's own params object, not a copy, so the rules added here also
            // apply to logoImage.
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)logoImage.getLayoutParams();
            l.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);

            if (SdkConfig.sandboxMode) {
                container.removeView(debugText);
                debugText.setLayoutParams(l);
                container.addView(debugText);
            }

            // adView is removed before being re-added, because adding a view that already has a
            // parent throws.
            container.removeView(adView);

            l = (RelativeLayout.LayoutParams)logoImage.getLayoutParams();
            l.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENT);
            l.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);

            adView.setLayoutParams(l);
            container.addView(adView);
        }
    }

    public static class PosterCardFactory implements AdViewFactory {

        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData,
                                       AdEventListener adListener) {
            return new PosterCard(context, adFormat, adData, adListener);
        }
    }
}
