package com.cydelor.common.network.download;

/**
 * Progress is reported per URL, so one listener serves each request.
 */
public interface DownloadProgressListener {
    /**
     * 刷新UI
     *
     * @param bytesRead     已读
     * @param contentLength 总长度
     */
    void onUpdate(String url , long bytesRead, long contentLength);
}
