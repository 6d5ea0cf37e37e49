/*
 * Receives a download's final outcome: success, or failure with a code and message.
 */
package com.cydelor.common.network.download;

public interface FileDownloadListener {

    void onSuccess(String url);

    void onFail(String url ,int code , String msg);
}
