/*
 * Compares each downloadable asset with the file of the same name in the storage root.
 * getCacheStatus rates one asset, isFullyCached combines the ratings over an ad's assets, and
 * isAllowed decides whether a unit may prefetch at all.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetMap;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;

import java.io.File;
import java.util.List;

/**
 * Whether an ad's files are in the ad folder. A file's status: 0 nothing to fetch, 1 missing,
 * 2 partly there (smaller than the ad list says), 4 complete.
 */
public class MediaCacheUtil {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_MISSING = 1;
    public static final int STATUS_PARTIAL = 2;
    public static final int STATUS_CACHED = 4;

    public static int getCacheStatus(Context context, Asset asset) {
        String name = null;
        long size = 0;
        if (asset instanceof RemoteFileAsset) {
            name = ((RemoteFileAsset) asset).getFileName();
            size = ((RemoteFileAsset) asset).getSize();
        } else if (asset instanceof VideoAsset) {
            name = ((VideoAsset) asset).getFileName();
            size = ((VideoAsset) asset).getSize();
        } else if (asset instanceof ImageAsset) {
            name = ((ImageAsset) asset).getFileName();
            size = ((ImageAsset) asset).getSize();
        }
        // Assets of other types, or without a file name, have nothing to fetch.
        if (name == null) {
            return STATUS_NONE;
        }
        File file = new File(StorageManager.getInstance(context).getRootDir(), name);
        if (!file.exists()) {
            return STATUS_MISSING;
        }
        // An unknown or zero size accepts any existing file. With size 1000, a 600-byte file is
        // partial and a 1200-byte file counts as complete.
        return size > 0 && file.length() < size ? STATUS_PARTIAL : STATUS_CACHED;
    }

    public static int getCacheStatus(Context context, RemoteFileAsset asset) {
        return getCacheStatus(context, (Asset) asset);
    }

    /** Every file of the ad is complete. */
    public static boolean isFullyCached(Context context, AssetMap assets) {
        if (assets == null) {
            // A null map counts as not cached, while an empty map passes.
            return false;
        }
        for (Asset asset : assets.values()) {
            int status = getCacheStatus(context, asset);
            // A missing or partial file fails the whole ad; assets with nothing to fetch are
            // ignored.
            if (status != STATUS_NONE && status != STATUS_CACHED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCached(Context context, AssetMap assets) {
        return isFullyCached(context, assets);
    }

    /** An enabled unit may prefetch when some asset type is allowed. */
    public static boolean isAllowed(boolean enabled, List<?> allowedTypes) {
        // A null or empty type list blocks prefetch even for an enabled unit.
        return enabled && allowedTypes != null && !allowedTypes.isEmpty();
    }
}
