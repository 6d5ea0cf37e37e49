/*
 * Creates rewarded video adapters from AdInfo and caches them by that key, so a repeated make
 * returns the same instance until it expires. A thread started in the static initializer wakes
 * once a second and removes every entry past its expiry time. Only entries marked dirty are
 * destroyed when removed. destroy(base) marks a cached instance dirty instead of releasing it, and
 * make clears that mark on a cache hit, so a released ad can be reused until it expires. The
 * shared map is touched by make, destroy and clearDirtyCache, and all three are synchronized on
 * the class.
 */
package com.cydelor.ad.video;

import android.content.Context;

import com.cydelor.ad.server.AdItem.AdInfo;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VideoAdFactory {
    private static class AdCacheInfo {
        VideoAdBase base;
        AdInfo adInfo;
        long expireTime;
        boolean dirty;
    }

    /**
     * Keys are matched by AdInfo's equals and hashCode.
     */
    private static HashMap<AdInfo, AdCacheInfo> mAdCache = new HashMap<>();

    static {
        // The loop never ends. An interrupt is only logged, and the sweep goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    VideoAdFactory.clearDirtyCache();
                }
            }
        }).start();
    }

    private synchronized static void clearDirtyCache() {
        ArrayList<AdInfo> keys = getExpiredAdInfo();

        for (AdInfo key: keys) {
            AdCacheInfo cache = mAdCache.get(key);
            if (cache.dirty) {
                cache.base.destroy();
            }
            mAdCache.remove(key);
        }
    }

    /**
     * Expired keys are collected first so that clearDirtyCache can remove them without changing
     * the map while iterating over it, which would throw ConcurrentModificationException.
     */
    private static ArrayList<AdInfo> getExpiredAdInfo() {
        ArrayList<AdInfo> adInfos = new ArrayList<>();
        Set<Entry<AdInfo, AdCacheInfo>> entrySet = mAdCache.entrySet();
        for (Map.Entry<AdInfo, AdCacheInfo> entry: entrySet) {
            if (entry.getValue().expireTime < System.currentTimeMillis()) {
                adInfos.add(entry.getKey());
            }
        }

        return adInfos;
    }

    public synchronized static VideoAdBase make(Context context, AdInfo adInfo) {
        VideoAdBase adBase = null;
        if (mAdCache.containsKey(adInfo)) {
            DebugUtil.logV("VideoAdFactory.make: cache hit");
            mAdCache.get(adInfo).dirty = false;
            return mAdCache.get(adInfo).base;
        }

        // The switch maps type 43 to Facebook and type 37 to Google. Type 0 returns null with no
        // cache entry, and any other type is reported as an error.
        switch (adInfo.type) {
            case 43:
                adBase = new VideoAdFacebook(context, adInfo.advertiseKey);
                break;
            case 37:
                adBase = new VideoAdGoogle(context, adInfo.advertiseKey);
                break;
            case 0:
                DebugUtil.logV("video ad :%s is off ", adInfo.advertiseKey);
                return null;
            default:
                DebugUtil.reportError("Unknown video ad channelId: %d", adInfo.type);
                DebugUtil.assertTrue(false);
                return null;
        }

        AdCacheInfo adCacheInfo = new AdCacheInfo();
        adCacheInfo.base = adBase;
        adCacheInfo.adInfo = adInfo;
        // The cache value is in seconds, so a cache of 300 expires 300000 ms after creation. A
        // cache hit does not extend the expiry.
        adCacheInfo.expireTime = System.currentTimeMillis() + adInfo.cache * 1000;
        adCacheInfo.dirty = false;
        mAdCache.put(adInfo, adCacheInfo);

        return adBase;
    }

    public synchronized static void destroy(VideoAdBase base) {
        if (base == null) {
            return;
        }

        AdCacheInfo cacheInfo = getCacheWithAdBase(base);

        if (cacheInfo == null) {
            base.destroy();
        } else {
            cacheInfo.dirty = true;
        }
    }

    /**
     * The scan is linear over the map, using equals, and returns the first entry whose adapter
     * matches.
     */
    private static AdCacheInfo getCacheWithAdBase(VideoAdBase adBase) {
        Set<Entry<AdInfo, AdCacheInfo>> sets = mAdCache.entrySet();
        for (Entry<AdInfo, AdCacheInfo> entry: sets) {
            if (entry.getValue().base.equals(adBase)) {
                return entry.getValue();
            }
        }

        return null;
    }
}
