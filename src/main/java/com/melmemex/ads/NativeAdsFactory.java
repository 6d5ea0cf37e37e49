/*
 * Keeps one native ad per slot id in a static map, and each load starts as soon as its entry is
 * created. Screens attach a ViewBinder and listener with setViewBinder, and the ad is rendered
 * into it once both the load and the binding have happened, whichever comes second. Status queries
 * read the item's flags and answer false for a slot with no entry. remove, reloadAd and destroy
 * unbind and release items.
 */
package com.melmemex.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.ad.nativead.NativeAdFacebook;
import com.cydelor.ad.nativead.NativeAdGoogle;
import com.cydelor.ad.nativead.ViewBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Native广告位管理工厂类
 * 
 */
public class NativeAdsFactory {
    /**
     * Lint would suggest a SparseArray for int keys; a boxed HashMap is kept and the warning
     * suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, AdsItem> mAdsMap = new HashMap<Integer, NativeAdsFactory.AdsItem>();

    public interface AdsListener {
        void render();

        void onClicked();
    }

    public static void init(Context context) {
        loadAd(context, AdPosition.MAINACT_TOP_1ST);
        loadAd(context, AdPosition.SHARE);
    }

    /**
     * Starts a fresh load for the slot; unlike reloadAd it does not remove an existing entry
     * first.
     */
    public static void loadAd(Context context, int slotId) {
        mAdsMap.put(slotId, new AdsItem(context, slotId));
    }

    public static void reloadAd(Context context, int slotId) {
        // Removing first unbinds and destroys the old NativeAd, so its listener finds no binder
        // and cannot render into the one the new item will use.
        remove(slotId);
        mAdsMap.put(slotId, new AdsItem(context, slotId));
    }

    public static void setViewBinder(int slotId, ViewBinder viewBinder,
            AdsListener listener) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).bind(viewBinder, listener);
        }
    }

    public static void clearViewBinder(int slotId) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).unbind();
        }
    }

    public static boolean contains(int slotId) {
        return mAdsMap.containsKey(slotId);
    }

    public static boolean isFacebook(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).facebook;
    }

    public static boolean isAdmob(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).admob;
    }

    public static boolean isFailed(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).failed;
    }

    public static boolean isLoaded(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).loaded;
    }

    public static boolean isLoading(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).loading;
    }

    public static boolean isRendered(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).rendered;
    }

    public static void remove(int slotId) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).unbind();
            mAdsMap.get(slotId).destroy();
            mAdsMap.remove(slotId);
        }
    }

    /**
     * Destroys and unbinds every item, then empties the map, so afterwards every query returns
     * false until loadAd runs again.
     */
    public static void destroy() {
        for (AdsItem item : mAdsMap.values()) {
            item.destroy();
            item.unbind();
        }
        mAdsMap.clear();
    }

    /**
     * State of one slot's ad. loaded, failed, facebook, admob and rendered are only ever set to
     * true on an item, so reloadAd builds a new item to start over.
     */
    private static class AdsItem {
        NativeAd nativeAd;
        ViewBinder viewBinder;
        AdsListener listener;
        boolean loaded = false;
        boolean failed = false;
        boolean facebook = false;
        boolean admob = false;
        boolean rendered = false;
        boolean loading = false;

        AdsItem(Context context, int slotId) {
            nativeAd = new NativeAd(context, slotId);
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onLoaded(Ad ad) {
                    // Records which network supplied the ad by its concrete class; an ad of
                    // neither type leaves both flags false.
                    if (ad instanceof NativeAdFacebook) {
                        facebook = true;
                    }
                    if (ad instanceof NativeAdGoogle) {
                        admob = true;
                    }
                    loaded = true;
                    loading = false;
                    render();
                }

                @Override
                public void onError(AdError errorCode) {
                    failed = true;
                    loading = false;
                }

                @Override
                public void onClicked(Ad ad) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onShow(Ad ad) {

                }
            });
            nativeAd.loadAd();
            loading = true;
        }

        public void destroy() {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            loading = false;
        }

        void bind(ViewBinder viewBinder, AdsListener listener) {
            this.viewBinder = viewBinder;
            this.listener = listener;
            // If the load finished before any binder was attached, render now; otherwise onLoaded
            // renders once it fires.
            if (loaded) {
                render();
            }
        }

        void unbind() {
            this.viewBinder = null;
            this.listener = null;
        }

        private void render() {
            // Rendering needs both a live ad and a binder. After destroy nativeAd is null and
            // after unbind viewBinder is null, and either one makes this a no-op.
            if (nativeAd != null && viewBinder != null) {
                nativeAd.renderAd(viewBinder);
                rendered = true;
                if (listener != null) {
                    listener.render();
                }
            }
        }
    }
}
