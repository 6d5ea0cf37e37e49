/*
 * Fetches a graffiti resource package and unpacks it under its local resource path, with the base
 * task invoking downloadResource and receiving a boolean result.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class GraffitiDownloadResourceTask extends BaseDownloadResourceTask {

    @Override
    protected boolean downloadResource(Object obj) {
        return downloadAndUnzip((ShopResourcePackageV2) obj);
    }

    public GraffitiDownloadResourceTask(Context context, ResourceDownloadListener downloadListener) {
        super(context, downloadListener);
    }

    /**
     * The zip is written as the target path plus .zip and extracted into the target's parent
     * folder, e.g. /x/graffiti/3 extracts into /x/graffiti/; the zip is removed after a
     * non-throwing unzip, and false is returned on a failed download, a false unzip or an
     * IOException.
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
