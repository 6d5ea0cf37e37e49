/*
 * Generic AsyncTask base for resource downloads that holds the context and listener subclasses
 * report to. Subclasses implement downloadResource and may override isDownloadCancelled. Both
 * simulateProgress and downloadFile poll isDownloadCancelled between steps, so a cancel request
 * stops their work. Progress is published as whole percentages through publishProgress, and both
 * helpers return false instead of throwing when they stop early or fail.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.CommonUtil;
import com.cydelor.shop.async.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载资源的基类任务
 */
public abstract class DownloadResourceTask<T, L> extends AsyncTask<T, Integer, Boolean> {
    protected L mListener = null;
    protected Context mContext = null;

    public DownloadResourceTask(Context context, L listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Called on the background thread from a subclass's doInBackground; returns whether the
     * resource ended up ready.
     */
    protected abstract boolean downloadResource(Object resource);

    /**
     * 模拟进度
     *
     * @return 是否成功
     */
    protected boolean simulateProgress() {
        // Publishes 1 through 100 with a 10 ms pause before each step, about one second in all.
        // Returns false as soon as a cancel is seen.
        boolean ret = false;
        for (int i = 0; i < 100; i++) {
            if (isDownloadCancelled()) return ret;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(i + 1);
        }

        ret = true;
        return ret;
    }

    /**
     * 是否停止下载资源
     *
     * @return true需要停止，false无须
     */
    protected boolean isDownloadCancelled() {
        // The default never cancels; subclasses override it to poll their listener.
        return false;
    }

    /**
     * 下载文件方法
     *
     * @param url 下载地址
     * @param path 保存地址
     * @return 是否下载成功
     */
    protected boolean downloadFile(String url, String path) {
        // Same as the three-argument form with progress publishing turned off.
        return downloadFile(url, path, false);
    }

    /**
     * 下载文件方法
     *
     * @param url 下载地址
     * @param path 保存地址
     * @param showProgress 是否显示进度
     * @return 是否下载成功
     */
    protected boolean downloadFile(String url, String path, boolean showProgress) {
        boolean ret = false;
        // An empty url or path returns false without opening a connection.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                // Requests an uncompressed body so getContentLength matches the bytes read and the
                // percentage can reach 100.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status other than 200 leaves ret false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    output = new FileOutputStream(new File(path));

                    byte data[] = new byte[4096];
                    int total = 0;
                    int count;

                    // Set before the loop so that a body read to the end counts as success; a
                    // cancel or an exception turns it back to false.
                    ret = true;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);

                        // Cancellation is checked after each chunk has been written.
                        if (isDownloadCancelled()) {
                            ret = false;
                            break;
                        }

                        if (showProgress) {
                            total += count;
                            // For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25.
                            publishProgress((int) (total * 100.0F / fileLength));
                        }
                    }
                }
            } catch (Exception e) {
                ret = false;
            } finally {
                // Closing happens in finally, so the streams and the connection are released on
                // every path, including errors and cancellation.
                CommonUtil.closeSilently(output);
                CommonUtil.closeSilently(input);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return ret;
    }
}
