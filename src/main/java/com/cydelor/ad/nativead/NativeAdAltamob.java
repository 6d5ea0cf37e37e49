/*
 * Wraps one native ad from the com.fentalix.sdk library behind the NativeAdBase contract. loadAd
 * creates the SDK loader, keeps the first ad it returns in mAd, and forwards load, error, click
 * and show events to the shared adListener. The text and image getters read from that stored ad
 * and return null until it exists. registerViewForInteraction needs both the loader and the ad
 * before it wires click handling, and destroy releases only the loader, which is enough to make
 * isLoaded report false.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.sdk.AD;
import com.fentalix.sdk.ADError;
import com.fentalix.sdk.ADNatived;
import com.fentalix.sdk.NativedADListener;
import com.cydelor.R;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;

import java.util.List;

public class NativeAdAltamob extends NativeAdBase {
    /**
     * Loader created in loadAd and cleared by destroy; registration and isLoaded need it non-null.
     */
    private ADNatived mAltamobNatived = null;
    /**
     * First ad of the last successful load; destroy does not clear it, so the getters still answer
     * after destroy.
     */
    private AD mAd = null;

    public NativeAdAltamob(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdAltamob loadAd PlacementId: %s", placementId);
        mAltamobNatived = new ADNatived(context, placementId, 1);
        mAltamobNatived.loadAd(new NativedADListener() {
            // Per-load flag: each loadAd call builds a new listener, so a later load can report
            // its own first error again.
            boolean errorReported = false;

            @Override
            public void onLoaded(List<AD> list, String s) {
                // A null or empty result returns without any callback, so the caller hears neither
                // onLoaded nor onError.
                if (list == null || list.size() == 0) return;
                mAd = list.get(0);
                adListener.onLoaded(NativeAdAltamob.this);
            }

            @Override
            public void onError(ADError element, String s) {
                // only the first error is reported to the listener
                if (!errorReported)
                    adListener.onError(new AdError(element.errorCode, element.getMessage()));
                errorReported = true;
            }

            @Override
            public void onClick(AD element, String s) {
                adListener.onClicked(NativeAdAltamob.this);
            }

            @Override
            public void onShowed(AD element, String s) {
                if (adListener != null) {
                    adListener.onShow(NativeAdAltamob.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (mAltamobNatived != null) {
            mAltamobNatived.destroy();
            mAltamobNatived = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mAd != null && mAltamobNatived != null;
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        if (mAd == null || mAltamobNatived == null || viewBinder == null || viewBinder.views.size() == 0)
            return;
        if (viewBinder.activity != null) {
        }
        // The SDK is given only the first view; the loop below makes each further view replay a
        // click on it, so every view counts as the same ad click.
        mAltamobNatived.registerViewForInteraction(mAd, viewBinder.views.get(0));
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
        return mAd == null ? null : mAd.getIcon_url();
    }

    @Override
    public String getMainImageUrl() {
        return mAd == null ? null : mAd.getCover_url();
    }

    @Override
    public String getTitle() {
        return mAd == null ? null : mAd.getTitle();
    }

    @Override
    public String getCallToAction() {
        // The label comes from an app string resource, not from the ad, yet is still null before
        // an ad is stored.
        return mAd == null ? null : context.getString(R.string.altamob_action);
    }

    @Override
    public String getDescription() {
        return mAd == null ? null : mAd.getDesc();
    }

    @Override
    public View getMainImageView() {
        if (mAd == null) return null;

        // A new ImageView on every call, stretched with FIT_XY and given a placeholder before
        // CachedBitmapFactory is asked to fill it from the cover URL.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PlaceHoldBitmap.setPlaceHoldImage(imageView);
        CachedBitmapFactory.fillImageView(imageView, mAd.getCover_url());
        return imageView;
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }
}
