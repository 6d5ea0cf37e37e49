/*
 * Downloads a font resource package as a zip and extracts it, reporting success as a boolean to
 * the base download task, which calls downloadResource with the package object.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class FontDownloadResourceTask extends BaseDownloadResourceTask {

    @Override
    protected boolean downloadResource(Object obj) {
        return downloadAndUnzip((ShopResourcePackageV2) obj);
    }

    public FontDownloadResourceTask(Context context, ResourceDownloadListener downloadListener) {
        super(context, downloadListener);
    }

    /**
     * Creates the target directory, downloads <target>.zip beside it, unzips into the target's
     * parent (e.g. /x/font/7 gives /x/font/) and deletes the zip; returns false if the download
     * fails, or if unzipEx returns false or throws IOException.
     */
    protected boolean downloadAndUnzip(ShopResourcePackageV2 pkg) {
        String destPath = ResourceUtil.getResourceLocalPath(pkg);
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        final String destFile = destPath + ".zip";
        boolean result = downloadFile(pkg.getPackageurl(), destFile, true);
        if (result) {
            try {
                String unzipPath = destPath.substring(0, destPath.lastIndexOf("/")) + "/";
                result = ZipUtil.unzipEx(mContext, destFile, unzipPath, null);
                File zipFile = new File(destFile);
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
