/*
 * Starts shop package downloads, keeps track of them and reports each package's status. Two static
 * maps, keyed by package id and shared by every instance, hold the listener of each normal or
 * staging download in flight. A download request wraps the caller's listeners in a dispatcher and
 * fails at once without network. It joins an existing download for the same id, or else registers
 * a new listener and hands it to ShopResourceDownloader. Each listener removes its own map entry
 * on success or failure, and normal ones also on confirmed cancel. An id's presence in a map is
 * what marks it as downloading.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.Map;

public class ShopResourceManager {
    /**
     * Status codes used here and by ResourceUtil: 0 not downloaded, 1 in progress, 2 downloaded.
     */
    public static final int STATUS_UNDOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    /**
     * Static, so in-flight state is shared by every manager instance; one map for normal
     * downloads, one for staging downloads.
     */
    public static Map<Integer, ImplResourceDownloadListener> mMapResourceDownloadListener = new HashMap<Integer, ImplResourceDownloadListener>();
    public static Map<Integer, ImplResourceDownloadListener> mMapTempResourceDownloadListener = new HashMap<Integer, ImplResourceDownloadListener>();

    private Context mContext = null;

    public ShopResourceManager(Context context) {
        mContext = context;
    }

    public void downloadResourcePackage(final ShopResourcePackageV2 resourcePackage, boolean isEnableAd, ResourceDownloadListener... listeners) {

        final DispatchResourceDownloadListener listener = new DispatchResourceDownloadListener(resourcePackage, listeners);
        listener.enableAd(isEnableAd);
        // Without network the dispatcher reports failure at once and nothing is registered.
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            listener.onDownloadFailed("net error");
            return;
        }
        // A second request for an id already downloading starts no new task. The running listener
        // is given the new dispatcher, which takes over the first request's start time.
        if (mMapResourceDownloadListener.containsKey(resourcePackage.getId())) {//重复点击同一素材时
            ImplResourceDownloadListener cacheListener = mMapResourceDownloadListener.get(resourcePackage.getId());
            if (cacheListener != null) {
                cacheListener.setListener(listener);
                listener.markStartTime(cacheListener.getStartTime());
                return;
            }
        }
        final ImplResourceDownloadListener needCacheListener = new ImplResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                // Success needs the package to be inserted into the local registry; a failed
                // insert is reported as a failure. The map entry is removed before the caller is
                // notified, so a status query inside the callback already reads the files rather
                // than STATUS_DOWNLOADING.
                if (ResourceUtil.insertLocalResourcePackage(mContext, resourcePackage)) {
                    mMapResourceDownloadListener.remove(resourcePackage.getId());
                    if (listener != null) {
                        listener.onDownloadSucceed();
                    }
                } else {
                    mMapResourceDownloadListener.remove(resourcePackage.getId());
                    if (listener != null) {
                        listener.onDownloadFailed("insertLocalResourcePackage failed.");
                    }
                }
            }

            @Override
            public void onDownloadFailed(String msg) {
                mMapResourceDownloadListener.remove(resourcePackage.getId());
                if (listener != null) {
                    listener.onDownloadFailed(msg);
                }
            }

            @Override
            public void onDownloading(int percent) {
                if (listener != null) {
                    listener.onDownloading(percent);
                }
            }

            // The entry is removed only when the base class confirms the cancel.
            @Override
            public boolean ensureCancelDownload() {
                boolean result = super.ensureCancelDownload();
                if (result) {
                    mMapResourceDownloadListener.remove(resourcePackage.getId());
                }
                return result;
            }
        };
        // Registering in the map before the download starts means the status reads as downloading
        // right away and a repeat request joins this one.
        needCacheListener.setListener(listener);
        needCacheListener.markStartTime();
        listener.markStartTime(needCacheListener.getStartTime());
        mMapResourceDownloadListener.put(resourcePackage.getId(), needCacheListener);
        ShopResourceDownloader.downloadResourcePackage(mContext, needCacheListener, resourcePackage);
    }

    public int getShopResourceStatus(Context context, ShopResourcePackageV2 resourcePackage) {
        // In-flight ids report 1; otherwise the files decide between 2 and 0.
        return mMapResourceDownloadListener.containsKey(resourcePackage.getId()) ? STATUS_DOWNLOADING : ResourceUtil.isResourceDownloaded(context, resourcePackage);
    }

    public void downloadTempResourcePackage(final ShopResourcePackageV2 resourcePackage, boolean isEnableAd, ResourceDownloadListener... listeners) {
        final DispatchResourceDownloadListener listener = new DispatchResourceDownloadListener(resourcePackage, listeners);
        listener.enableAd(isEnableAd);
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            listener.onDownloadFailed("net error");
            return;
        }
        if (mMapTempResourceDownloadListener.containsKey(resourcePackage.getId())) {//重复点击同一素材时
            ImplResourceDownloadListener cacheListener = mMapTempResourceDownloadListener.get(resourcePackage.getId());
            if (cacheListener != null) {
                cacheListener.setListener(listener);
                listener.markStartTime(cacheListener.getStartTime());
                return;
            }
        }
        // Staging downloads skip the insert step and have no cancel override.
        final ImplResourceDownloadListener needCacheListener = new ImplResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                mMapTempResourceDownloadListener.remove(resourcePackage.getId());
                if (listener != null) {
                    listener.onDownloadSucceed();
                }
            }

            @Override
            public void onDownloadFailed(String msg) {
                mMapTempResourceDownloadListener.remove(resourcePackage.getId());
                if (listener != null) {
                    listener.onDownloadFailed(msg);
                }
            }

            @Override
            public void onDownloading(int percent) {
                if (listener != null) {
                    listener.onDownloading(percent);
                }
            }
        };
        needCacheListener.setListener(listener);
        needCacheListener.markStartTime();
        listener.markStartTime(needCacheListener.getStartTime());
        mMapTempResourceDownloadListener.put(resourcePackage.getId(), needCacheListener);
        ShopResourceDownloader.downloadTempResourcePackage(mContext, needCacheListener, resourcePackage);
    }

    public int getShopTempResourceStatus(ShopResourcePackageV2 resourcePackage) {
        // Same rule as getShopResourceStatus, but using the staging map and the staging folder.
        return mMapTempResourceDownloadListener.containsKey(resourcePackage.getId()) ? STATUS_DOWNLOADING : ResourceUtil.isTempResourceDownloaded(resourcePackage);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(ShopResourcePackageV2 resourcePackage) {
        // Only the normal map is touched, so staging downloads are not cancelled here. Removing
        // the entry first stops the id from reading as downloading. The package is then deleted if
        // a download was registered or it already reads as downloaded. For a bundled filter this
        // unregisters it but leaves its assets.
        if (resourcePackage != null) {
            ImplResourceDownloadListener listener = mMapResourceDownloadListener.remove(resourcePackage.getId());
            if (listener != null || ResourceUtil.isResourceDownloaded(mContext, resourcePackage) != STATUS_UNDOWNLOAD) {
                ResourceUtil.deleteResPackage(mContext, resourcePackage);
                if (CommonUtil.DEBUG) {
                    Log.e("ShopDebug", "ShopResourceManager cancelDownload deleteResPackage removed != null ==" + (listener != null));
                }
            }
            if (CommonUtil.DEBUG) {
                Log.e("ShopDebug", "ShopResourceManager cancelDownload");
            }
        }
    }
}
