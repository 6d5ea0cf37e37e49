/*
 * Shows a video ad through BaseAdView with no added controls, placed at zero left and top margins,
 * and a Factory that creates it.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;

public class PlainVideoView extends BaseAdView {

    public PlainVideoView(
            Context context,
            AdFormat adFormat,
            Ad2 ad,
            AdViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, ad, adEventListener);
    }

    /**
     * A fixed 0 here, whatever the ad size, pins the view to the container's left edge.
     */
    @Override
    public int getMarginLeft() {
        return 0;
    }

    /**
     * Like the left margin, this is always 0, so the view starts at the top edge.
     */
    @Override
    public int getMarginTop() {
        return 0;
    }

    /**
     * Creates a PlainVideoView from the four standard factory arguments.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad, AdEventListener adEventListener) {
            return new PlainVideoView(context, adFormat, ad, adEventListener);
        }
    }
}
