/*
 * Loads a small banner for the collage gallery placement as soon as it is constructed. Once the
 * SDK reports a load, it swaps the banner into the supplied container on the handler's thread. The
 * constructor stores activity, handler and container before calling the overridable setupAd, so
 * subclasses that replace setupAd can rely on those fields. Load, request and click events go to
 * analytics, and destroy releases the banner.
 */
package com.melmemex.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_30;
import com.melmemex.onevent.OnEvent_2_34;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class CollageGalleryTopBannerAds {
    protected Activity activity;
    protected RelativeLayout container = null;
    protected Handler handler = null;
    protected AdView adView = null;

    public CollageGalleryTopBannerAds(Activity activity, Handler mHandler,
            RelativeLayout container) {
        this.activity = activity;
        this.handler = mHandler;
        this.container = container;
        setupAd();
    }

    protected void setupAd() {
        adView = new AdView(activity, AdPosition.COLLAGE_GALLERY_TOP_BANNER, AdSize.BANNER_SMALL);
        adView.setAdSize(AdSize.BANNER_SMALL);// small  medium big
        adView.setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                // Views are touched only inside the posted runnable, so the thread of the listener
                // callback does not matter. Clearing first keeps a single ad in the container, and
                // the null check covers a destroy that ran before the runnable did.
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
                OnEvent_2_34.onEvent(activity.getApplicationContext(),
                        "ad_collage_gallery_load_succeed");
            }

            @Override
            public void onError(AdError errorCode) {

            }

            @Override
            public void onClicked(Ad ad) {
                OnEvent_2_30.onEventWithoutArgs(activity.getApplicationContext(),
                        "collage_bannerAD_click");
            }

            @Override
            public void onShow(Ad ad) {

            }
        });
        adView.loadAd();
        OnEventChangedOnCreate2OnResume.onEvent("ad_collage_gallery_request");
    }

    /**
     * 销毁, 回收ad
     */
    public void destroy() {
        if(null != adView){
            adView.destroy();
            adView = null;
        }
    }

}
