/*
 * Gates asset prefetching. filterTypes gives the asset types that may be downloaded,
 * checkConstraints says whether fetching must wait, and isFiltered tests an ad against the allowed
 * types. The getCachedAssets and checkAssets aliases only delegate. A null or disabled config
 * blocks everything in both checks.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.Asset.AssetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The prefetch rules: which asset types may be fetched now, and whether fetching is held back
 * (fetch switched off by the serving config, the SDK in its failed mode 2, or no usable network).
 */
public class AssetChecker {

    /** The asset types a prefetch may download; none while fetching is switched off. */
    public List<AssetType> filterTypes(FetchUtils config, int sessionCount) {
        if (config == null || config.isDisabled()) {
            return new ArrayList<>();
        }
        // Each call returns a fresh list, so a caller may change it without affecting others.
        return new ArrayList<>(Arrays.asList(AssetType.IMAGE, AssetType.VIDEO, AssetType.REMOTE_FILE, AssetType.TEXT_FILE, AssetType.TEXT));
    }

    public List<AssetType> getCachedAssets(FetchUtils config, int sessionCount) {
        // Same result as filterTypes.
        return filterTypes(config, sessionCount);
    }

    /** True while fetching is held back. */
    public boolean checkConstraints(int adMode, int sessionCount, Context context, FetchUtils config) {
        // Held back with no network lookup when the config is absent or disabled, or when the mode
        // is 2.
        if (config == null || config.isDisabled() || adMode == 2) {
            return true;
        }
        // Without a context the network type is taken as 0 and judged by isValidNetworkType like
        // any other value.
        int networkType = context != null ? NetworkUtil2.getNetworkType(context) : 0;
        return !NetworkUtil2.isValidNetworkType(networkType);
    }

    public boolean checkAssets(int adMode, int sessionCount, Context context, FetchUtils config) {
        // Same result as checkConstraints.
        return checkConstraints(adMode, sessionCount, context, config);
    }

    /** True when the ad has an asset of a type that may not be fetched now. */
    public boolean isFiltered(List<AssetType> allowed, Ad2 ad) {
        // An ad without assets never counts as filtered.
        if (ad == null || ad.getAssets() == null) {
            return false;
        }
        for (Asset asset : ad.getAssets().values()) {
            // Only downloadable assets matter. A null allowed list allows nothing, so any
            // downloadable asset then makes the ad filtered.
            if (asset.isDownloadable() && (allowed == null || !allowed.contains(asset.getType()))) {
                return true;
            }
        }
        return false;
    }
}
