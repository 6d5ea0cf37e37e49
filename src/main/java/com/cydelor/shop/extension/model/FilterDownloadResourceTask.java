/*
 * Downloads a filter resource package and unpacks it, either into its final local path or into a
 * temporary path, a choice fixed at construction. The base task calls downloadResource, which
 * casts the object and hands it to prepareResource. In final-path mode, a temp copy already
 * reported as downloaded is moved into place instead of being fetched again. Otherwise the zip is
 * fetched beside the target directory, extracted into that directory's parent and then deleted.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class FilterDownloadResourceTask extends BaseDownloadResourceTask {

    /**
     * Set only by the three-argument constructor; when true, prepareResource takes the temp-path
     * route without checking for an existing temp copy.
     */
    private boolean mBooleanDownToTempPath = false;

    @Override
    protected boolean downloadResource(Object obj) {
        return prepareResource((ShopResourcePackageV2) obj);
    }

    public FilterDownloadResourceTask(Context context, ResourceDownloadListener downloadListener) {
        super(context, downloadListener);
    }

    public FilterDownloadResourceTask(boolean downToTempPath, Context context, ResourceDownloadListener downloadListener) {
        super(context, downloadListener);
        mBooleanDownToTempPath = downToTempPath;
    }

    /**
     * Returns true only when the resource ends up on disk; a failed download, unzip or rename
     * comes back as false.
     */
    protected boolean prepareResource(ShopResourcePackageV2 pkg) {
        boolean result = true;
        if (mBooleanDownToTempPath) {
            result = downloadToTempPath(pkg);
        } else {
            // A downloaded status from isTempResourceDownloaded is the only case that skips the
            // network; any other value downloads afresh into the final path.
            if (ResourceUtil.isTempResourceDownloaded(pkg) == ShopResourceManager.STATUS_DOWNLOADED) {
                // already present in the temp location: move it to the final path
                simulateProgress();
                String srcPath = ResourceUtil.getResourceTempLocalPath(pkg);
                String destPath = ResourceUtil.getResourceLocalPath(pkg);
                final File file = new File(srcPath);
                // The result of renameTo is returned, so this branch reports failure when the
                // move fails.
                result = file.renameTo(new File(destPath));
            } else {
                String destPath = ResourceUtil.getResourceLocalPath(pkg);
                File destDirFile = new File(destPath);
                if (!destDirFile.exists()) {
                    destDirFile.mkdirs();
                }
                // The zip sits next to the target directory, e.g. target /x/filter/12 downloads to
                // /x/filter/12.zip.
                final String destFile = destPath + ".zip";
                result = downloadFile(pkg.getPackageurl(), destFile, true);
                if (result) {
                    try {
                        // Extracts into the target's parent with a trailing slash, e.g.
                        // /x/filter/12 gives /x/filter/; destPath must contain a slash or
                        // substring throws, and the IOException handler does not catch that.
                        String unzipPath = destPath.substring(0, destPath.lastIndexOf("/")) + "/";
                        result = ZipUtil.unzipEx(mContext, destFile, unzipPath, null);
                        File file = new File(destFile);
                        if (file.exists()) {
                            // The zip is deleted whether or not unzipEx succeeded, but it stays if
                            // unzipEx throws.
                            file.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Fetches and extracts into the temp path rather than the final one, which a later final-path
     * prepareResource can then move into place.
     */
    protected boolean downloadToTempPath(ShopResourcePackageV2 pkg) {
        String destPath = ResourceUtil.getResourceTempLocalPath(pkg);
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
                // Any existing directory at the final path is renamed onto the temp path; the
                // rename result is ignored and does not change the returned value.
                File srcFileDir = new File(ResourceUtil.getResourceLocalPath(pkg));
                if (srcFileDir != null) {
                    if (srcFileDir.exists()) {
                        srcFileDir.renameTo(new File(destPath));
                    }
                }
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
