/*
 * Wraps a com.facebook.ads.NativeAd behind NativeAdBase. loadAd builds the ad, attaches a listener
 * that forwards error, load, click and impression events to adListener, and then starts loading.
 * The getters, click registration, and the media and ad-choices views all require isAdLoaded on
 * the SDK ad. destroy unregisters the view, destroys the ad and clears the field.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.DensityUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.wright.Configuration;

public class NativeAdFacebook extends NativeAdBase {

    private com.facebook.ads.NativeAd mNativeAd = null;

    public NativeAdFacebook(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdFacebook loadAd PlacementId: %s", placementId);
        // The SDK ad is created with Configuration.outsideId, not placementId; placementId only
        // appears in the log line above.
        mNativeAd = new com.facebook.ads.NativeAd(context, Configuration.outsideId);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad element, AdError error) {
                adListener.onError(new com.cydelor.ad.AdError(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad element) {
                adListener.onLoaded(NativeAdFacebook.this);
            }

            @Override
            public void onAdClicked(Ad element) {
                adListener.onClicked(NativeAdFacebook.this);
            }

            @Override
            public void onLoggingImpression(Ad element) {
                // The SDK's impression logging is reported as onShow, and only when a listener is
                // set.
                if (adListener != null) {
                    adListener.onShow(NativeAdFacebook.this);
                }
            }
        });
        mNativeAd.loadAd();
    }

    /**
     * Exposes the SDK ad itself; it is null before loadAd and after destroy.
     */
    public com.facebook.ads.NativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null && mNativeAd.isAdLoaded();
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        // ArrayUtils.isEmpty guards the view list, so views.get(0) below has an element.
        if (mNativeAd == null || !mNativeAd.isAdLoaded() || viewBinder == null || ArrayUtils.isEmpty(viewBinder.views))
            return;

        try {
            // A NullPointerException from SDK registration is printed and swallowed, so the click
            // forwarding below is still installed.
            mNativeAd.registerViewForInteraction(viewBinder.views.get(0));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBinder.views.get(0).callOnClick();
            }
        };
        for (int i = 1; i < viewBinder.views.size(); ++i) {
            // A view whose id equals mainImageLayoutId has its click listener removed rather than
            // forwarding; every other view replays a click on views.get(0).
            if (viewBinder.views.get(i).getId() == viewBinder.mainImageLayoutId) {
                viewBinder.views.get(i).setOnClickListener(null);
            } else {
                viewBinder.views.get(i).setOnClickListener(listener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getAdIcon().getUrl() : null;
    }

    @Override
    public String getMainImageUrl() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getAdCoverImage().getUrl() : null;
    }

    @Override
    public String getTitle() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getAdTitle() : null;
    }

    @Override
    public String getCallToAction() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getAdCallToAction() : null;
    }

    @Override
    public String getDescription() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getAdBody() : null;
    }

    @Override
    public View getMainImageView() {
        if (mNativeAd == null || !mNativeAd.isAdLoaded()) return null;

        // A MediaView bound to the ad takes the place of the ImageView used by the other wrappers,
        // so no image URL is loaded here.
        MediaView mediaView = new MediaView(context);
        mediaView.setNativeAd(mNativeAd);
        return mediaView;
    }

    @Override
    public View getPrivacyInfoView() {
        if (mNativeAd == null || !mNativeAd.isAdLoaded()) return null;

        AdChoicesView choicesView = new AdChoicesView(context, mNativeAd, true);
        // The ad-choices view is sized to 20 by 15 dip, and each TextView child is set to 8 sp,
        // since setTextSize(float) uses scaled pixels.
        choicesView.getLayoutParams().height = DensityUtil.dip2px(context, 15);
        choicesView.getLayoutParams().width = DensityUtil.dip2px(context, 20);
        for (int i = 0; i < choicesView.getChildCount(); ++i) {
            if (choicesView.getChildAt(i) instanceof TextView) {
                ((TextView) choicesView.getChildAt(i)).setTextSize(8.0f);
            }
        }
        return choicesView;
    }
}
