/*
 * Downloads a collage package as a zip next to its local resource path, unpacks it into the parent
 * folder and deletes the zip. It reports true only when both the download and the unzip succeed.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class CollageExDownloadResourceTask extends BaseDownloadResourceTask {
    public CollageExDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    /**
     * 下载拼图资源方法
     */
    @Override
    protected boolean downloadResource(Object resource) {
        return downloadAndUnzip((ShopResourcePackageV2) resource);
    }

    /**
     * 下载资源并解压缩
     * @param shopResourcePackage 资源对象
     * @return 是否下载成功
     */
    protected boolean downloadAndUnzip(ShopResourcePackageV2 shopResourcePackage) {
        String resourceLocalPath = ResourceUtil.getResourceLocalPath(shopResourcePackage);

        File file = new File(resourceLocalPath);
        if (!file.exists()) {
            // Makes sure the resource directory exists; its parent is where the zip is written and
            // unpacked.
            file.mkdirs();
        }

        String zipPath = resourceLocalPath + ".zip";
        // Passing true publishes progress for the download phase only; unzipping publishes none.
        boolean result = downloadFile(shopResourcePackage.getPackageurl(), zipPath, true);
        if (result) {
            try {
                // The unzip target is the parent of the resource path. For "/data/res/123" the zip
                // is "/data/res/123.zip" and it is unpacked into "/data/res/".
                String unzipDir = resourceLocalPath.substring(0, resourceLocalPath.lastIndexOf("/")) + "/";
                result = ZipUtil.unzipEx(mContext, zipPath, unzipDir, null);

                // The zip is removed after unpacking whether unzipEx returned true or false, but
                // not when it throws.
                File zipFile = new File(zipPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }
}
