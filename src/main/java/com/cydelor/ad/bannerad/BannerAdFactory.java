/*
 * Builds banner ad objects by channel type and keeps each one in a static cache keyed by its
 * AdItem.AdInfo, so a later request with an equal info gets the same banner back until the entry
 * expires. A background thread started when the class loads calls clearDirtyCache about once a
 * second. That call removes entries past their expireTime, but it destroys a banner only if
 * destroy had marked it pendingDestroy. destroy marks cached banners instead of destroying them,
 * and a cache hit in makeBanner clears that mark, so a released banner can be handed out again.
 * Every entry point that touches mAdCache holds the class lock.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class BannerAdFactory {

    /**
     * One cache entry: the banner, the info it was built from, its absolute expiry in epoch
     * milliseconds, and whether a caller has asked for it to be destroyed.
     */
    private static class AdCacheInfo {
        BannerAdBase banner;
        AdItem.AdInfo adInfo;
        long expireTime;
        boolean pendingDestroy; // 是否是需要等待destroy的ad (被cache而没有真正destroy,可以需要展示出来)
    }
    /**
     * Keyed by AdInfo, so whether a lookup hits depends on AdInfo's equals and hashCode; it is
     * read and written only under the class lock.
     */
    private static HashMap<AdItem.AdInfo, AdCacheInfo> mAdCache = new HashMap<>();

    static {
        // The loop runs for the life of the process; an interrupt is only printed and the next
        // sweep still happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每秒扫描下
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    clearDirtyCache();
                }
            }
        }).start();
    }

    /**
     * Expired keys are collected first and removed afterwards, so the map is not changed while its
     * entry set is being iterated. Entries not marked pendingDestroy are dropped from the cache
     * without calling destroy on their banner.
     */
    private static synchronized void clearDirtyCache() {
        ArrayList<AdItem.AdInfo> expiredAdList = getExpiredAdInfo();
        for (AdItem.AdInfo adInfo : expiredAdList) {
            AdCacheInfo adCacheInfo = mAdCache.get(adInfo);
            // 释放广告
            if (adCacheInfo.pendingDestroy) {
                adCacheInfo.banner.destroy();
            }
            mAdCache.remove(adInfo);
        }
    }

    private static ArrayList<AdItem.AdInfo> getExpiredAdInfo() {
        // 收集已过期的缓存
        ArrayList<AdItem.AdInfo> adList = new ArrayList<>();
        Set<Map.Entry<AdItem.AdInfo, AdCacheInfo>> entries = mAdCache.entrySet();
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : entries) {
            AdCacheInfo info = entry.getValue();
            // Example: an entry made at 10,000 ms with cache 30 expires at 40,000 ms and is
            // collected by the first sweep after that.
            if (info.expireTime < System.currentTimeMillis()) {
                adList.add(entry.getKey());
            }
        }
        return adList;
    }

    /**
     * Returns the cached banner for an equal AdInfo, else builds one by type. It returns null for
     * type 0, for unknown types, and for type 16 below API level 16, and those nulls are never
     * cached.
     */
    static synchronized BannerAdBase makeBanner(Context context, AdItem.AdInfo adInfo, AdSize adSize) {
        BannerAdBase banner = null;
        // 查看缓存中是否有相同的广告
        if (mAdCache.containsKey(adInfo)) {
            // 缓存中已有,直接从缓存中获取并设置为不等待destroy
            DebugUtil.logV("BannerAdFactory.make: cache hit");
            // A hit revokes any earlier destroy request, so the sweep will not destroy a banner
            // that has just been handed out again.
            mAdCache.get(adInfo).pendingDestroy = false;
            banner = mAdCache.get(adInfo).banner;
        } else {
            switch (adInfo.type) {
                case 13:
                    banner = new BannerAdFacebook(context, adInfo.advertiseKey,
                            adSize != null ? adSize.toFacebookSize(context) : null);
                    break;
                case 14:
                    banner = new BannerAdGoogle(context, adInfo.advertiseKey,
                            adSize != null ? adSize.toGoogleSize() : null);
                    break;
                case 15:
                    banner = new BannerAdCloudMobi(context, adInfo.advertiseKey);
                    break;
                case 16:
                    // Build.VERSION.SDK is the API level as a string; on a device reporting 15 no
                    // MoPub banner is made and nothing is cached.
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        banner = new BannerAdMopub(context, adInfo.advertiseKey);
                    } else {
                        return null;
                    }
                    break;
                case 27:
                    banner = new BannerAdTarget(context, adInfo.advertiseKey);
                    break;
                case 0:
                    DebugUtil.logV("banner ad :%s is off ", adInfo.advertiseKey);
                    return null;
                default:
                    DebugUtil.reportError("Unknown banner ad channelId: %d", adInfo.type);
                    DebugUtil.assertTrue(false);
                    return null;
            }

            AdCacheInfo adCacheInfo = new AdCacheInfo();
            adCacheInfo.banner = banner;
            adCacheInfo.adInfo = adInfo;
            // adInfo.cache is read as seconds: cache 60 at time T gives T + 60,000 ms, and cache 0
            // makes the entry expire on the next sweep.
            adCacheInfo.expireTime = System.currentTimeMillis() + adInfo.cache * 1000;
            adCacheInfo.pendingDestroy = false;
            mAdCache.put(adInfo, adCacheInfo);
        }
        return banner;
    }

    /**
     * A banner found in the cache is only marked, and the sweep destroys it once its entry
     * expires; a banner not in the cache is destroyed at once.
     */
    public static synchronized void destroy(BannerAdBase adBase) {
        if (adBase != null) {
            AdCacheInfo adCacheInfo = getCacheWithAdBase(adBase);
            if (adCacheInfo == null) {
                adBase.destroy();
            } else{
                adCacheInfo.pendingDestroy = true;
            }
        }
    }

    /**
     * Linear scan comparing banners with equals; returns the first matching entry, or null when
     * the banner is not cached.
     */
    private static AdCacheInfo getCacheWithAdBase(BannerAdBase adBase) {
        AdCacheInfo result = null;
        Set<Map.Entry<AdItem.AdInfo, AdCacheInfo>> entries = mAdCache.entrySet();
        for (Map.Entry<AdItem.AdInfo, AdCacheInfo> entry : entries) {
            AdCacheInfo info = entry.getValue();
            if (info.banner.equals(adBase)) {
                result = info;
                break;
            }
        }
        return result;
    }

}
