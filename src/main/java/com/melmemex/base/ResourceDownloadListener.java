package com.melmemex.base;

/**
 * Callbacks for one resource download; only the three abstract methods must be implemented.
 */
public abstract class ResourceDownloadListener {
    /**
     * 下载进度
     */
    public abstract void onDownloading(int progress);

    /**
     * 下载成功
     */
    public abstract void onDownloadSucceed();

    /**
     * 下载失败
     *
     * @param errInfo 失败的原因
     */
    public abstract void onDownloadFailed(String errInfo);

    /**
     * @return true:立即取消下载，停止进度通知和结果回调(onDownloadSucceed、onDownloadFailed);false:完成正在进行的下载,但还是会停止进度通知
     */
    public boolean ensureCancelDownload() {
        // By default a cancel request lets the running download finish.
        return false;
    }

    /**
     * the download task is canceled,onDownloadSucceed and onDownloadFailed will not be called again.
     */
    public void onDownloadCanceled() {
    }
}
