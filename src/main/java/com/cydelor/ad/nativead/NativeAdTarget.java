/*
 * Adapts a myTarget NativeAd to the NativeAdBase API. loadAd parses the placement id as an
 * integer, creates the ad and forwards its load, no-fill and click callbacks to adListener. The
 * getters read the loaded banner and return null until it exists. registerViewForInteraction
 * registers only the first bound view with the SDK and makes the other views forward their clicks
 * to it.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.my.target.nativeads.NativeAd;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;

public class NativeAdTarget
    extends NativeAdBase {

    /**
     * Null before loadAd and after destroy. It is replaced on each loadAd call.
     */
    NativeAd nativeAd;

    public NativeAdTarget(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("nativeAd target loadAd PlacementId: %s", placementId);
        // -1 is the value used if parsing fails. For example, "12345" parses to 12345, while "abc"
        // reports AD_KEY_IS_WRONG and returns when a listener is set.
        int placementIdTarget = -1;
        try {
            placementIdTarget = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            if (adListener!=null) {
                adListener.onError(AdError.AD_KEY_IS_WRONG);
                return;
            }
        }
        nativeAd = new NativeAd(placementIdTarget, context);
        nativeAd.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onLoad(NativeAd nativeAd) {
                DebugUtil.logV("nativeAd target load success,placementId : %s", placementId);
                if (adListener != null) {
                    adListener.onLoaded(NativeAdTarget.this);
                }
            }

            @Override
            public void onNoAd(String s, NativeAd nativeAd) {
                DebugUtil.logV("nativeAd target load fail : %s ,placementId : %s",
                        s, placementId);
                if (adListener != null) {
                    adListener.onError(AdError.NO_FILL);
                }
            }

            @Override
            public void onClick(NativeAd nativeAd) {
                DebugUtil.logV("nativeAd target clicked ,placementId : %s", placementId);
                if (adListener != null) {
                    adListener.onClicked(NativeAdTarget.this);
                }
            }

        });
        nativeAd.load();
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            // Unregisters any views bound by registerViewForInteraction before dropping the
            // reference. Afterwards every getter returns null and isLoaded is false.
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }

    /**
     * True once the banner has loaded, and false before that, after onNoAd or after destroy.
     */
    @Override
    public boolean isLoaded() {
        return nativeAd != null && nativeAd.getBanner() != null;
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        if (nativeAd != null && viewBinder != null && viewBinder.views.size() != 0) {
            // Any earlier registration is cleared before binding, so rendering the same ad again
            // moves it to the new views. Only views.get(0) is registered with the SDK. Views from
            // index 1 onward call its click handler, so their clicks go through that view.
            nativeAd.unregisterView();
            nativeAd.registerView(viewBinder.views.get(0));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewBinder.views.get(0).callOnClick();
                }
            };
            for (int i = 1; i < viewBinder.views.size(); i++) {
                viewBinder.views.get(i).setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Null before the banner has loaded or after destroy. Otherwise the value comes from the banner.
     */
    @Override
    public String getIconUrl() {
        return nativeAd == null || nativeAd.getBanner() == null || nativeAd.getBanner().getIcon() == null
                ? null : nativeAd.getBanner().getIcon().getUrl();
    }

    @Override
    public String getMainImageUrl() {
        return nativeAd == null || nativeAd.getBanner() == null || nativeAd.getBanner().getImage() == null
                ? null : nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public String getTitle() {
        return nativeAd == null || nativeAd.getBanner() == null ? null : nativeAd.getBanner().getTitle();
    }

    @Override
    public String getCallToAction() {
        return nativeAd == null || nativeAd.getBanner() == null ? null : nativeAd.getBanner().getCtaText();
    }

    @Override
    public String getDescription() {
        return nativeAd == null || nativeAd.getBanner() == null ? null : nativeAd.getBanner().getDescription();
    }

    @Override
    public View getMainImageView() {
        // Null when there is no ad or no image URL. Otherwise each call builds a new FIT_XY
        // ImageView that shows the placeholder until CachedBitmapFactory fills it.
        if (nativeAd != null) {
            String imageUrl = getMainImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView mainImageView = new ImageView(context);
                mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
                CachedBitmapFactory.fillImageView(mainImageView, imageUrl);
                return mainImageView;
            }
        }
        return null;
    }

    @Override
    public View getPrivacyInfoView() {
        // Both branches return null, so NativeAdRenderer never places a privacy view for this
        // network.
        if (nativeAd == null) {
            return null;
        }
        return null;
    }
}
