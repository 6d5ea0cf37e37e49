/*
 * Wraps a DuNativeAd from the com.duapps.ad library behind NativeAdBase. loadAd parses the
 * placement id as an int, creates the SDK object, and attaches a listener that forwards error,
 * load and click events to adListener when one is set. It then calls either fill or load,
 * depending on whether the SDK reports a cached ad. Every getter and registerViewForInteraction
 * check isAdLoaded on the SDK object, so they return null or do nothing until loading finishes.
 * destroy unregisters the view and drops the SDK object.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.ArrayUtils;

public class NativeAdBaidu extends NativeAdBase {
    private DuNativeAd mNativeAd = null;

    public NativeAdBaidu(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdBaidu loadAd PlacementId: %s", placementId);
        int placeholdId;
        // The placement id must be a decimal integer, e.g. "1234" gives 1234; any other text ends
        // the load with AD_KEY_IS_WRONG and leaves mNativeAd as it was.
        try {
            placeholdId = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            if (adListener != null) {
                adListener.onError(AdError.AD_KEY_IS_WRONG);
            }
            return;
        }

        mNativeAd = new DuNativeAd(context, placeholdId);
        mNativeAd.setMobulaAdListener(new DuAdListener() {

            /**
             * 当原生广告加载失败时回调
             * @param ad 当前原生广告对象
             * @param error 失败的详细错误信息
             */
            @Override
            public void onError (DuNativeAd ad, com.duapps.ad.AdError error){
                if (adListener != null) {
                    // The SDK's error code and message are copied into the app's own AdError type.
                    adListener.onError(new AdError(error.getErrorCode(), error.getErrorMessage()));
                }
            }

            /**
             * 当原生广告加载成功时
             * @param ad 加载成功的原生广告
             */
            @Override
            public void onAdLoaded (DuNativeAd ad){
                if (adListener != null) {
                    adListener.onLoaded(NativeAdBaidu.this);
                }
            }

            /**
             * 当原生广告被点击时调用此方法
             * @param ad 被点击的原生广告对象
             */
            @Override
            public void onClick (DuNativeAd ad){
                if (adListener != null) {
                    adListener.onClicked(NativeAdBaidu.this);
                }
            }
        });

        // isHasCached picks fill over load; the listener is attached before either call so their
        // callbacks reach it.
        if (mNativeAd.isHasCached()) mNativeAd.fill();
        else mNativeAd.load();

    }

    @Override
    public void destroy() {
        if (mNativeAd != null) {
            // The view registered in registerViewForInteraction is released before the SDK object
            // is destroyed and the field cleared, after which isLoaded returns false.
            mNativeAd.unregisterView();
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null && mNativeAd.isAdLoaded();
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        if (mNativeAd == null || !mNativeAd.isAdLoaded() || viewBinder == null || ArrayUtils.isEmpty(viewBinder.views))
            return;
        // Only the first view is registered with the SDK; the others replay a click on it through
        // callOnClick.
        mNativeAd.registerViewForInteraction(viewBinder.views.get(0));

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
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getIconUrl() : null;
    }

    @Override
    public String getMainImageUrl() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getImageUrl() : null;
    }

    @Override
    public String getTitle() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getTitle() : null;
    }

    @Override
    public String getCallToAction() {
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getCallToAction() : null;
    }

    @Override
    public String getDescription() {
        // The description is the SDK's short description.
        return mNativeAd != null && mNativeAd.isAdLoaded() ? mNativeAd.getShortDesc() : null;
    }

    @Override
    public View getMainImageView() {
        if (mNativeAd == null || !mNativeAd.isAdLoaded()) return null;

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PlaceHoldBitmap.setPlaceHoldImage(imageView);
        CachedBitmapFactory.fillImageView(imageView, mNativeAd.getImageUrl());
        return imageView;
    }

    @Override
    public View getPrivacyInfoView() {
        // No privacy view is offered for this network; the method returns null in every case.
        if (mNativeAd != null && !mNativeAd.isAdLoaded()) {
        }
        return null;
    }
}
