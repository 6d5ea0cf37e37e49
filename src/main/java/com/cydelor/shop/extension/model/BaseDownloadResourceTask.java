/*
 * Connects the AsyncTask lifecycle to a ResourceDownloadListener for ShopResourcePackageV2
 * downloads. doInBackground takes only the first package. A package already in assets gets a
 * simulated progress run of about one second, and anything else goes to the subclass's
 * downloadResource. Progress, success, failure and cancellation are all forwarded to mListener,
 * and the listener's ensureCancelDownload answer is what stops the work.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * 基础资源下载器
 */

public abstract class BaseDownloadResourceTask extends DownloadResourceTask<ShopResourcePackageV2, ResourceDownloadListener> {
    private static final String TAG = "DownloadResourceT";
    /**
     * Text sent with onDownloadFailed. It is set only in onCancelled, so an ordinary failure
     * reports an empty string.
     */
    private String mErrorString = "";

    @Override
    protected void onProgressUpdate(Integer... object) {
        updateProgress(object);

    }

    public BaseDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (CommonUtil.DEBUG) {
            Log.e(TAG, "onPreExecute");
        }
    }

    @Override
    protected Boolean doInBackground(ShopResourcePackageV2... params) {
        if (CommonUtil.DEBUG) {
            Log.e(TAG, "doInBackground");
        }

        // Only params[0] is used; any further packages are ignored.
        ShopResourcePackageV2 shopResourcePackege = params[0];
        if (ResourceUtil.isResourceInAssert(mContext, shopResourcePackege)) {
            return simulateProgress();
        } else {
            return downloadResource(shopResourcePackege);
        }
    }

    protected void updateProgress(Integer... values) {
        if (CommonUtil.DEBUG) {
            Log.e(TAG, "onProgressUpdate: " + values[0]);
        }

        if (mListener != null) {
            mListener.onDownloading(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (CommonUtil.DEBUG) {
            Log.e(TAG, "onPostExecute");
        }

        // When the listener has asked to cancel, neither success nor failure is reported here.
        if (isDownloadCancelled()) {
            if (CommonUtil.DEBUG) {
                Log.e(TAG, "onPostExecute ensureCancelDownload cancel");
            }
        } else {
            if (mListener != null) {
                if (result) {
                    mListener.onDownloadSucceed();
                } else {
                    mListener.onDownloadFailed(mErrorString);
                }
            }
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (CommonUtil.DEBUG) {
            Log.e(TAG, "onCancelled");
        }
        super.onCancelled(result);

        // A cancelled task is reported to the listener as a failure with the text "Cancelled".
        mErrorString = "Cancelled";
        if (mListener != null) {
            mListener.onDownloadFailed(mErrorString);
        }
    }

    @Override
    protected boolean isDownloadCancelled() {
        // Copied to a local so the null check and the call use the same reference.
        final ResourceDownloadListener listener = mListener;
        if (listener == null) {
            return false;
        }
        return listener.ensureCancelDownload();
    }
}
