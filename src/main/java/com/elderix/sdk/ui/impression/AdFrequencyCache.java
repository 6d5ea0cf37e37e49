/*
 * Decides whether an ad placement was fetched too recently, and records fetch times under a group
 * key or a "group-placement" key. Timestamps are read lazily from the AdContext store into an
 * in-memory map, and updates are written to both. The interval for a check comes from the SDK ad
 * config: the placement's own interval, or else its group's. isRecentlyShown reads the keys that
 * updateTimestamp writes, and a zero interval turns the check off.
 */
package com.elderix.sdk.ui.impression;

import android.content.Context;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class AdFrequencyCache {
    // <groupName-placement, timesamp>
    // restore from data store
    private Map<String, Long> lastFetchTimes;
    private Context context = null;

    private AdContext cacheStore = null;

    public AdFrequencyCache(Context context, AdContext cacheStore) {
        this.lastFetchTimes = new HashMap<>();
        this.context = context;
        this.cacheStore = cacheStore;
    }

    /**
     * Returns 0 for a key with no recorded fetch, and also for every key when there is no store.
     * Callers treat any value of 0 or less as never fetched.
     */
    private synchronized long loadTimestamp(String key) {
        long lastFetchTime;
        if (!lastFetchTimes.containsKey(key)) {
            lastFetchTime = 0;
            if (null != cacheStore) {
                lastFetchTime = cacheStore.getFetchTime(key);
            }
            lastFetchTimes.put(key, lastFetchTime);
        } else {
            lastFetchTime = lastFetchTimes.get(key);
        }
        return lastFetchTime;
    }

    /**
     * True only when the placement is non-blank and the store maps it to a group with a non-null
     * name.
     */
    public boolean hasValidAd(String placement) {
        boolean hasAdWithGroup = false;
        if (!StringUtils2.isBlank(placement)) {
            PlacementGroup ag = getAdInfo(placement);
            hasAdWithGroup = null != ag && null != ag.getName();
        }
        return hasAdWithGroup;
    }

    public boolean isRecentlyShown(String placement) {
        // A muted store or a placement without a named group never counts as recently shown.
        if (cacheStore.isMuted() || !hasValidAd(placement)) {
            return false;
        }

        PlacementGroup ag = getAdInfo(placement);
        String groupName = (null != ag) ? ag.getName() : null;

        long threshold = getThreshold(groupName, placement);
        // A zero threshold means neither the placement nor its group has an interval, so no limit
        // applies.
        if (threshold != 0) {
            // check latest refresh by placement, then groupName
            String key = buildKey(groupName, placement);
            long lastFetchTime = loadTimestamp(key);
            if (lastFetchTime <= 0) {
                key = getBaseKey(groupName);
                lastFetchTime = loadTimestamp(key);
                if (lastFetchTime <= 0) {
                    return false;
                }
            }
            // check the request time is exceed the refresh rate or not
            return Math.abs(System.currentTimeMillis() - lastFetchTime) < threshold;
        } else {
            return false;
        }
    }

    /**
     * Writes the placement key only when the placement has its own nonzero interval, and the group
     * key only when the group does. With only a group interval of 30000, only the plain group key
     * is updated.
     */
    public void updateTimestamp(String placement, long timestamp) {
        if (null == cacheStore) {
            return;
        }
        PlacementGroup ag = getAdInfo(placement);
        String groupName = (null != ag) ? ag.getName() : null;

        if (null == cacheStore || StringUtils2.isBlank(groupName) || StringUtils2.isBlank(placement)) {
            return;
        }


        AdConfig2 config = I2WApi.getInstance(context).getAdConfig();
        if (null == config || null == config.getFetchIntervals()) {
            return;
        }

        long threshold = config.getFetchInterval(placement);
        if (threshold != 0) {
            String key = buildKey(groupName, placement);
            storeTimestamp(key, timestamp);
        }

        threshold = config.getGroupInterval(groupName);
        if (threshold != 0) {
            String key = buildKey(groupName, null);
            storeTimestamp(key, timestamp);
        }
    }

    /**
     * Keeps the map and the store in step, so the next loadTimestamp sees the new value without
     * reading the store.
     */
    private void storeTimestamp(String key, long timestamp) {
        lastFetchTimes.put(key, timestamp);
        cacheStore.setFetchTime(key, timestamp);
    }

    /**
     * Example: a placement interval of 0 and a group interval of 30000 give 30000. A nonzero
     * placement interval always wins over the group interval.
     */
    private long getThreshold(String groupName, String placement) {
        long threshold = 0;

        if (null == cacheStore) {
            return threshold;
        }

        AdConfig2 config = I2WApi.getInstance(context).getAdConfig();
        if (null == config) {
            return threshold;
        }

        // first priority is placement
        threshold = config.getFetchInterval(placement);
        // second priority is group
        if (threshold == 0) {
            threshold = config.getGroupInterval(groupName);
        }

        return threshold;
    }

    private PlacementGroup getAdInfo(String placement) {
        return cacheStore.getGroupByPlacement(placement);
    }

    private String getBaseKey(String groupName) {
        return buildKey(groupName, null);
    }

    /**
     * Example: group "g" and placement "p" give "g-p", while a null placement gives "g".
     */
    private String buildKey(String groupName, String placement) {
        String key = groupName;
        if (null != placement) {
            key = key + "-" + placement;
        }
        return key;
    }
}
