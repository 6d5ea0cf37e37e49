/*
 * Provides static helpers for network access: a connectivity check, a text HTTP request and a file
 * download. HTTPRequest and downloadFile both open a URL connection wrapped by Firebase
 * Performance instrumentation. Each then writes its request, reads the response and closes its
 * streams and the connection in a finally block. HTTPRequest reports failure to its caller as a
 * null result. downloadFile returns nothing and only logs, leaving the target file absent or
 * deleted when a step fails.
 */
package com.cydelor.shop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.stat.StatApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Sends a POST carrying body when body is non-null; otherwise it uses the connection's default
     * method, GET. Returns the response text, or null on a non-2xx status, a malformed URL or any
     * I/O error. The header map is applied only in the POST case.
     */
    public static String HTTPRequest(Context context,
                                     String url,
                                     String body,
                                     Map<String, String> header){
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        InputStreamReader isreader = null;
        OutputStreamWriter msg = null;

        try {
            URL httpurl = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpurl.openConnection());
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // send header
                if (header != null) {
                    for (Map.Entry<String, String> entry : header.entrySet())
                    {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            long l = System.currentTimeMillis();
            conn.connect();
            Map args = new HashMap();
            // Connect time is reported in tenths of a second, truncated: a 350 ms connect gives
            // 350 / 100 = 3, sent as the string "3".
            args.put("time", "" + (System.currentTimeMillis() - l) / 100L);
            StatApi.onEvent(context, "http_connect_time", args);

            // send message
            if (body != null) {
                out = conn.getOutputStream();
                msg = new OutputStreamWriter(out);
                msg.write(body);
                msg.flush();
                msg.close();
            }

            // The writer was already closed above, so clearing it keeps the finally block from
            // closing it a second time.
            msg = null;

            // get response
            int code = conn.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", code);
            // Integer division keeps only the status class: 200 and 204 give 2 and proceed, while
            // 304 gives 3 and 404 gives 4, and both return null.
            if (code / 100 != 2) {
                return null;
            }
            in = conn.getInputStream();
            isreader = new InputStreamReader(in);
            int n;
            char[] buffer = new char[512];
            StringBuilder builder = new StringBuilder();
            // Reads up to 512 chars at a time until read returns -1 at end of stream, appending
            // only the n chars actually filled.
            while ((n = isreader.read(buffer)) > 0) {
                builder.append(buffer, 0, n);
            }
            return builder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtil.closeSilently(isreader);
            CommonUtil.closeSilently(in);
            CommonUtil.closeSilently(msg);
            CommonUtil.closeSilently(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads url to the path fileName in two phases. In the connecting phase, any exception or
     * a status other than 200 returns at once. In the writing phase, a timeout or I/O error
     * deletes the partially written file.
     */
    public static void downloadFile(final String url, final String fileName) {
        HttpURLConnection con = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int fileLength;

        //---开始连接--------------------------------
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            con.setConnectTimeout(25000); //链接连接 超时时间
            con.setReadTimeout(25000);
            con.setRequestMethod("GET"); //请求方法（必须是大写“GET”或“POST”）
            // Asks for the body without compression, so the bytes written to disk are the body
            // exactly as the server sends it.
            con.setRequestProperty("Accept-Encoding", "identity");//防止出现gzip
            is = con.getInputStream();
            fileLength = con.getContentLength();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error when connecting", e);
            return;
        }
        //---开始写文件--------------------------------
        try {
            File file = new File(fileName);
            // createNewFile returns false when the file already exists, so an existing file is
            // left untouched and nothing is written.
            if (!file.createNewFile()) {
                return;
            }
            fos = new FileOutputStream(file);

            int count = 0;
            byte buf[] = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
                count += len;
                int current = count * 100 / fileLength;
            }
            fos.flush();
        } catch (SocketTimeoutException e){
            Log.e("xuan", "request TimeOut ThumbnailBaseAdapter.java");
            new File(fileName).delete();
        }catch (IOException ex) {
            Log.w(TAG, "Error while downloading", ex);
            new File(fileName).delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                is.close();
                con.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "Error when connecting", e);
            }
        }
    }
}
