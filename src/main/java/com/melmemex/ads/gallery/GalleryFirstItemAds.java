/*
 * The constructor inflates the cell, then, for non-VIP users, reloads the slot's ad and binds the
 * cell's views to it through a ViewBinder. The render callback is what makes the cell visible. The
 * gallery takes the view through getAdsView and calls destroy when it is done.
 */
package com.melmemex.ads.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.melmemex.ads.AdPosition;
import com.melmemex.ads.NativeAdsFactory;
import com.cydelor.ad.nativead.ViewBinder;

/**
 * The native ad in the gallery's first cell (slot NORMAL_GALLERY_ZERO). Its view stays hidden
 * until an ad renders into it; VIP users get no ad.
 */
public class GalleryFirstItemAds {
    private final Activity mActivity;
    private final View mAdsView;

    public GalleryFirstItemAds(Activity activity) {
        mActivity = activity;
        mAdsView = LayoutInflater.from(activity).inflate(R.layout.gallery_first_item_ads, null);
        // VIP users keep the inflated view, but no ad is loaded or bound to it, so render never
        // runs to show it.
        if (AppConfig.getInstance().isVipAds()) {
            return;
        }
        NativeAdsFactory.reloadAd(activity, AdPosition.NORMAL_GALLERY_ZERO);
        NativeAdsFactory.setViewBinder(AdPosition.NORMAL_GALLERY_ZERO, new ViewBinder.Builder(mAdsView)
                .setActivity(activity)
                .titleId(R.id.native_title)
                .iconImageId(R.id.native_icon)
                .mainLayoutId(R.id.native_coverImage)
                .textId(R.id.native_description)
                .callToActionId(R.id.native_titleForAdButton)
                .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
                .build(), new NativeAdsFactory.AdsListener() {
            @Override
            public void render() {
                mAdsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked() {
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    public View getAdsView() {
        // A view that has a parent cannot be added elsewhere, so it is detached first, and each
        // call can then be followed by adding it to a new parent.
        if (mAdsView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) mAdsView.getParent()).removeView(mAdsView);
        }
        return mAdsView;
    }

    public void destroy() {
        NativeAdsFactory.remove(AdPosition.NORMAL_GALLERY_ZERO);
    }
}
