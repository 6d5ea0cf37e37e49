/*
 * Variant of the collage banner for the single-image gallery placement. It loads on its own slot,
 * sends no analytics events, and hides and empties the container when loading fails. Its destroy
 * also hides the container, at once on the main thread or through the handler otherwise, so the
 * view is never changed from a background thread.
 */
package com.melmemex.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class GalleryActivityTopBannerAds extends CollageGalleryTopBannerAds {

    public GalleryActivityTopBannerAds(Activity activity, Handler mHandler,
            RelativeLayout container) {
        super(activity, mHandler, container);
    }

    @Override
    protected void setupAd() {
        adView = new AdView(activity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL);
        adView.setAdSize(AdSize.BANNER_SMALL);// small  medium big
        adView.setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        container.setVisibility(View.VISIBLE);
                        container.removeAllViews();
                        if(null != adView){
                            container.addView(adView);
                        }
                    }
                });
            }

            @Override
            public void onError(AdError errorCode) {
                // An error hides the container so no empty banner area stays on screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                    }
                });
            }

            @Override
            public void onClicked(Ad ad) {
            }

            @Override
            public void onShow(Ad ad) {

            }

        });
        adView.loadAd();
    }

    @Override
    public void destroy() {
        // The parent nulls adView first, so an onLoaded runnable still queued on the handler skips
        // adding the destroyed banner.
        super.destroy();
        // Glide's main-thread check decides whether the visibility change can run directly or has
        // to be posted.
        if (Util.isOnMainThread()) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
