/*
 * Starts the background download task that matches a package's category. downloadResourcePackage
 * picks one task type per known category, while downloadTempResourcePackage handles only filters.
 * The chosen task runs on AsyncTask.THREAD_POOL_EXECUTOR with the package as its only argument.
 * For any other category no task is created and the listener is never called.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ShopResourceDownloader {
    public static void downloadResourcePackage(Context context, ResourceDownloadListener listener, ShopResourcePackageV2 resourcePackage) {
        BaseDownloadResourceTask task = null;
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                task = new MakeupDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                task = new FilterDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                task = new CollageExDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                task = new StickerDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                task = new ParticleDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                task = new FontDownloadResourceTask(context, listener);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                task = new GraffitiDownloadResourceTask(context, listener);
                break;
        }

        // With no task, the listener gets no callback, so ShopResourceManager's map entry for this
        // id is never removed by it.
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShopResourcePackageV2[]{resourcePackage});
        }
    }

    public static void downloadTempResourcePackage(Context context, ImplResourceDownloadListener listener, ShopResourcePackageV2 resourcePackage) {
        BaseDownloadResourceTask task = null;
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // Filters are the only category with a staging download. The extra true argument
                // is the only difference from the normal filter task construction.
                task = new FilterDownloadResourceTask(true, context, listener);
                break;
        }

        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShopResourcePackageV2[]{resourcePackage});
        }
    }
}
