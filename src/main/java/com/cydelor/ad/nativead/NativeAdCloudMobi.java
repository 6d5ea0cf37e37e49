/*
 * Wraps a CTAdvanceNative from the com.cloudtech.ads library behind NativeAdBase. loadAd asks
 * CTService for an advance native ad with a 19:10 image ratio. The success callback stores the ad
 * and reports onLoaded and onShow together, failure and click events are forwarded, and the
 * landing page, close, destroy and other callbacks are left empty. The getters, click registration
 * and privacy view all depend on mCTAdvanceNative having been set by that success callback.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.enums.CTImageRatioType;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.DensityUtil;

public class NativeAdCloudMobi extends NativeAdBase {
    private CTAdvanceNative mCTAdvanceNative = null;

    public NativeAdCloudMobi(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdCloudMobi loadAd PlacementId: %s", placementId);
        CTService.getAdvanceNative(placementId, context, CTImageRatioType.RATIO_19_TO_10, new CTAdEventListener() {
            @Override
            public void onAdviewGotAdSucceed(CTNative ctNative) {
                if (ctNative != null) {
                    // The cast to CTAdvanceNative gives the getters access to the title, image,
                    // button and ad-choice fields.
                    mCTAdvanceNative = (CTAdvanceNative) ctNative;
                    adListener.onLoaded(NativeAdCloudMobi.this);
                    // This wrapper's only onShow report comes here, right after onLoaded, at load
                    // time.
                    adListener.onShow(NativeAdCloudMobi.this);
                }
            }

            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {
                // A fixed code of -1 is paired with the error message read from the CTNative.
                adListener.onError(new AdError(-1, ctNative.getErrorsMsg()));
            }

            @Override
            public void onAdviewIntoLandpage(CTNative ctNative) {

            }

            @Override
            public void onStartLandingPageFail(CTNative ctNative) {

            }

            @Override
            public void onAdviewDismissedLandpage(CTNative ctNative) {

            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {
                adListener.onClicked(NativeAdCloudMobi.this);
            }

            @Override
            public void onAdviewClosed(CTNative ctNative) {

            }

            @Override
            public void onAdviewDestroyed(CTNative ctNative) {

            }

            @Override
            public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {

            }

            @Override
            public void onInterstitialLoadSucceed(CTNative ctNative) {

            }
        });
    }

    /**
     * Nothing is released here, so mCTAdvanceNative stays set and isLoaded keeps returning true
     * after destroy.
     */
    @Override
    public void destroy() {
    }

    @Override
    public boolean isLoaded() {
        return mCTAdvanceNative != null;
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        if (mCTAdvanceNative == null || viewBinder == null || viewBinder.views.size() == 0)
            return;
        // registeADClickArea hands the first view to the SDK as the click area; further views
        // forward their clicks to it via callOnClick.
        mCTAdvanceNative.registeADClickArea(viewBinder.views.get(0));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBinder.views.get(0).callOnClick();
            }
        };
        for (int i = 1; i < viewBinder.views.size(); ++i) {
            viewBinder.views.get(i).setOnClickListener(listener);
        }
    }

    @Override
    public String getIconUrl() {
        return mCTAdvanceNative == null ? null : mCTAdvanceNative.getIconUrl();
    }

    @Override
    public String getMainImageUrl() {
        return mCTAdvanceNative == null ? null : mCTAdvanceNative.getImageUrl();
    }

    @Override
    public String getTitle() {
        return mCTAdvanceNative == null ? null : mCTAdvanceNative.getTitle();
    }

    @Override
    public String getCallToAction() {
        // The call to action is the SDK's button text.
        return mCTAdvanceNative == null ? null : mCTAdvanceNative.getButtonStr();
    }

    @Override
    public String getDescription() {
        return mCTAdvanceNative == null ? null : mCTAdvanceNative.getDesc();
    }

    @Override
    public View getMainImageView() {
        if (mCTAdvanceNative == null) return null;
        // Same placeholder-then-fill pattern as the other wrappers, with a fresh ImageView on
        // every call.
        ImageView mainImageView = new ImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
        CachedBitmapFactory.fillImageView(mainImageView, mCTAdvanceNative.getImageUrl());

        return mainImageView;
    }

    @Override
    public View getPrivacyInfoView() {
        // A privacy view is built only when both the ad-choice icon URL and its link URL are
        // present.
        if (mCTAdvanceNative == null || mCTAdvanceNative.getAdChoiceIconUrl() == null || mCTAdvanceNative.getAdChoiceLinkUrl() == null)
            return null;
        ImageView privacyView = new ImageView(context);
        // The icon is a fixed square of 10 dip on each side, converted to pixels with
        // DensityUtil.dip2px.
        privacyView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10)));
        CachedBitmapFactory.fillImageView(privacyView, mCTAdvanceNative.getAdChoiceIconUrl());
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                actionIntent.setData(Uri.parse(mCTAdvanceNative.getAdChoiceLinkUrl()));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as an application context.
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(actionIntent);
            }
        });
        return privacyView;
    }
}
