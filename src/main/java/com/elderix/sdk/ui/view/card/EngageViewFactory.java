/*
 * Supplies the view factory for this ad type, choosing the view class from the ad itself.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;

public class EngageViewFactory {

    public static class Factory
    implements AdViewFactory {
        @Override
        public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 ad2, AdViewFactory.AdEventListener listener) {
            // This fully qualified AdFormat is a different class from the imported AdFormat
            // parameter. Ads it calls displayable get an ImageButtonView; all others get an
            // EngageButtonView.
            return com.elderix.sdk.model.format.AdFormat.isDisplayable(ad2) ? new ImageButtonView(context, adFormat, ad2, listener) : new EngageButtonView(context, adFormat, ad2, listener);
        }
    }

}
