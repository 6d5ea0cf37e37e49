/*
 * Creates native ad wrappers from server AdInfo records and caches each one, keyed by its AdInfo,
 * for adInfo.cache seconds. make returns the cached wrapper on a hit, or builds one by channel
 * type on a miss. destroy defers destruction of cached wrappers by marking them, and a background
 * thread started with the class clears expired entries every second, destroying only the marked
 * ones. make, destroy and clearDirtyCache are static synchronized, so they share the class lock
 * that guards the map.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NativeAdFactory {
    /**
     * Shared by the cleaner thread and callers; read and written only inside the class-locked
     * methods.
     */
    private static HashMap<AdItem.AdInfo, AdCacheInfo> mAdCache = new HashMap<>();

    // background thread that drops expired cache entries once a second
    static {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop goes on, so it does not end the
                        // thread.
                        e.printStackTrace();
                    }
                    clearDirtyCache();
                }
            }
        }).start();
    }

    private synchronized static void clearDirtyCache() {
        // Expired keys are collected first and removed afterwards, since removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        ArrayList<AdItem.AdInfo> expired = getExpiredAdInfo();
        for (AdItem.AdInfo ai : expired) {
            AdCacheInfo info = mAdCache.get(ai);
            // An expired wrapper that was not marked is dropped from the cache but not destroyed;
            // a later destroy call then finds no entry and destroys it directly.
            if (info.markedForDestroy) {
                info.nativeAd.destroy();
            }
            mAdCache.remove(ai);
        }
    }

    private static ArrayList<AdItem.AdInfo> getExpiredAdInfo() {
        ArrayList<AdItem.AdInfo> ret = new ArrayList<>();
        Set<Map.Entry<AdItem.AdInfo, AdCacheInfo>> entries = mAdCache.entrySet();
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : entries) {
            if (entry.getValue().expireTime < System.currentTimeMillis())
                ret.add(entry.getKey());
        }
        return ret;
    }

    static synchronized public NativeAdBase make(Context context, AdItem.AdInfo adInfo) {
        NativeAdBase nativeAdBase = null;
        if (mAdCache.containsKey(adInfo)) {
            DebugUtil.logV("NativeAdFactory.make: cache hit");
            nativeAdBase = mAdCache.get(adInfo).nativeAd;
            // A cache hit returns the same instance and cancels any destruction pending from an
            // earlier destroy call.
            mAdCache.get(adInfo).markedForDestroy = false;
        } else {
            AdCacheInfo info;
            switch (adInfo.type) {
                case 7:
                    nativeAdBase = new NativeAdAltamob(context, adInfo.advertiseKey);
                    break;
                case 38:
                    nativeAdBase = new NativeAdBaidu(context, adInfo.advertiseKey);
                    break;
                case 10:
                    nativeAdBase = new NativeAdCloudMobi(context, adInfo.advertiseKey);
                    break;
                case 2:
                    nativeAdBase = new NativeAdFacebook(context, adInfo.advertiseKey);
                    break;
                case 26:
                    nativeAdBase = new NativeAdTarget(context, adInfo.advertiseKey);
                    break;
                case 17:
                    // Build.VERSION.SDK is a String; below 16 this type yields null and creates no
                    // cache entry.
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        nativeAdBase = new NativeAdMoPub(context, adInfo.advertiseKey);
                    } else {
                        return nativeAdBase;
                    }
                    break;
                case 25:
                    nativeAdBase = new NativeAdUfoto(context, adInfo);
                    break;
                case 32:
                    nativeAdBase = new NativeAdInMobi(context, adInfo.advertiseKey);
                    break;
                case 9:
                    nativeAdBase = new NativeAdGoogle(context, adInfo.advertiseKey);
                    break;
                case 41:
                    nativeAdBase = new NativeAdTorrobex(context, adInfo.advertiseKey);
                    break;
                // Type 0 is logged as switched off; it and the default branch return null without
                // caching.
                case 0:
                    DebugUtil.logV("native ad :%s is off ", adInfo.advertiseKey);
                    return nativeAdBase;
                default:
                    DebugUtil.reportError("Unknown native ad channelId: %d", adInfo.type);
                    DebugUtil.assertTrue(false);
                    return nativeAdBase;
            }
            info = new AdCacheInfo();
            info.nativeAd = nativeAdBase;
            info.adInfo = adInfo;
            // cache is in seconds: a value of 30 at time T expires at T + 30000 ms, and the
            // cleaner removes the entry within about a second after that.
            info.expireTime = System.currentTimeMillis() + adInfo.cache * 1000;
            info.markedForDestroy = false;
            mAdCache.put(adInfo, info);
        }
        return nativeAdBase;
    }

    synchronized static public void destroy(NativeAdBase nativeAd) {
        if (nativeAd == null) {
            return;
        }

        // cached ads are only marked here and destroyed once their cache entry expires
        AdCacheInfo cacheInfo = getCacheWithAdBase(nativeAd);
        if (cacheInfo == null) {
            // An ad with no cache entry is destroyed at once.
            nativeAd.destroy();
        } else {
            cacheInfo.markedForDestroy = true;
        }
    }

    private static AdCacheInfo getCacheWithAdBase(NativeAdBase nativeAd) {
        Set<Map.Entry<AdItem.AdInfo, AdCacheInfo>> entries = mAdCache.entrySet();
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : entries) {
            // Linear scan using NativeAdBase.equals, which matches on concrete class and
            // placementId reference, so a different wrapper holding the same key instance also
            // matches.
            if (entry.getValue().nativeAd.equals(nativeAd)) {
                return entry.getValue();
            }
        }

        return null;
    }

    private static class AdCacheInfo {
        AdItem.AdInfo adInfo;
        NativeAdBase nativeAd;
        long expireTime;
        boolean markedForDestroy;
    }
}
