/*
 * Manages one fixed ad slot, position 230, through static calls to NativeAdsFactory: preloading,
 * binding a view, clearing that binding and removing the slot when the activity is destroyed. The
 * factory holds the slot's state, and every method here checks or changes it through the factory.
 * A slot that has failed or already rendered is reloaded before reuse. Intercept passes the
 * factory's render and click callbacks on to a wrapped listener.
 */
package com.melmemex.ads.shop;

import android.app.Activity;

import com.melmemex.ads.NativeAdsFactory;
import com.cydelor.ad.nativead.ViewBinder;

import java.lang.ref.WeakReference;

/**
 * single instance
 */
public class ResourceDownloadAds  {
    private static final String TAG = "ResourceDownloadAds";
    private static ResourceDownloadAds mInstance = null;
    /**
     * Slot key passed to every factory call in this class.
     */
    private final static int mAdPosition = 230;

    /**
     * Creates the instance on first call; since all other methods are static, it carries no ad
     * state.
     */
    public static ResourceDownloadAds getInstance() {
        if (mInstance == null) {
            mInstance = new ResourceDownloadAds();
        }
        return mInstance;
    }

    /**
     * 预加载广告
     */
    public static void preLoad(Activity activity) {
        // The do/while(false) lets break skip loadAd once the slot exists: a failed or rendered
        // slot is reloaded, a pending one is left alone, and only an unknown slot is loaded fresh.
        do {
            if (NativeAdsFactory.contains(mAdPosition)) {
                if (NativeAdsFactory.isFailed(mAdPosition) || NativeAdsFactory.isRendered(mAdPosition)) {
                    NativeAdsFactory.reloadAd(activity, mAdPosition);
                    break;
                } else {
                    break;
                }
            }
            NativeAdsFactory.loadAd(activity, mAdPosition);
        } while (false);
    }

    public static void reloadAd(Activity activity){
        NativeAdsFactory.reloadAd(activity, mAdPosition);
    }

    /**
     * On destroy. When is activity destroy 
     */
    public static void onDestroy() {
        //通知AdsFactory activity退出。AdsFactory 会删除这个位置的广告内容
        NativeAdsFactory.remove(mAdPosition);
    }

    public static void viewBinder(Activity activity, ViewBinder viewBinder, NativeAdsFactory.AdsListener listener){
        do {
            // The reload comes before the null check, so it runs even when no binder is given.
            if (NativeAdsFactory.contains(mAdPosition) && (NativeAdsFactory.isFailed(mAdPosition) || NativeAdsFactory.isRendered(mAdPosition))) {
                NativeAdsFactory.reloadAd(activity, mAdPosition);
            }

            if (viewBinder == null) {
                break;
            }
            NativeAdsFactory.setViewBinder(mAdPosition, viewBinder, listener);
        } while (false);
    }


    public static void clearViewBinder(Activity activity) {
        NativeAdsFactory.clearViewBinder(mAdPosition);
        // After unbinding, a rendered ad is reloaded only when there is an activity to load it
        // with.
        if ((activity != null) && NativeAdsFactory.isRendered(mAdPosition)) {
            reloadAd(activity);
        }
    }

    /**
     * The type Intercept. 用于拦截广告回调
     */
    public static class Intercept implements NativeAdsFactory.AdsListener {
        NativeAdsFactory.AdsListener listener = null;
        /**
         * Held weakly so this listener does not keep the activity alive.
         */
        WeakReference<Activity> activityRef = null;
        public Intercept(Activity activity, NativeAdsFactory.AdsListener listener) {
            activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void render() {
            // With a null listener, the callbacks do nothing.
            if (this.listener != null) {
                this.listener.render();
            }
        }

        @Override
        public void onClicked() {
            if (this.listener != null) {
                this.listener.onClicked();
            }
        }
    }

}
