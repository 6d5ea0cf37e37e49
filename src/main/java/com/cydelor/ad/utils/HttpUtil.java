/*
 * Makes blocking HttpURLConnection calls, each wrapped by Firebase Performance instrumentation,
 * and turns the responses into strings or Bitmaps. HTTPRequest and HTTPErrorReport first check
 * connectivity with isNetworkAvailable, then read a 2xx body as text; any other status or
 * exception yields null. decodeBitmapHttp buffers the whole body in memory, rejects it unless its
 * length matches Content-Length, and then decodes it in two passes: one for bounds, one
 * downsampled by CommonUtil.getSampleSize. Each method closes its streams and disconnects in
 * finally, and logs through DebugUtil.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtil {

    /**
     * A null request sends a bodyless request with the connection's default method and ignores
     * headers. A non-null request becomes a POST with those headers and the string as its body.
     * Returns the body text on 2xx, otherwise null, and blocks the calling thread.
     */
    public static String HTTPRequest(Context context, String url, String request, Map<String, String> headers) {
        HttpURLConnection connection = null;
        OutputStream output = null;
        OutputStreamWriter writer = null;
        InputStream input = null;
        InputStreamReader reader = null;

        String result = null;

        if(!isNetworkAvailable(context)) {
            DebugUtil.logV("network is not connected,stop request !");
            return null;
        }
        try {
            URL requestUrl = new URL(url);
            // The cast assumes an http or https URL, whose connections are HttpURLConnection
            // instances.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            // Only connecting is bounded, at 15 seconds; reads keep the connection's default read
            // timeout.
            connection.setConnectTimeout(15000);
            if (request != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Headers are applied only on the POST path.
                if (headers != null) {
                    Set<Map.Entry<String, String>> set = headers.entrySet();
                    for (Map.Entry<String, String> entry : set) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Method and request properties have to be set before connect(), because
            // HttpURLConnection rejects changes once connected.
            connection.connect();

            if (request != null) {
                output = connection.getOutputStream();
                writer = new OutputStreamWriter(output);
                // OutputStreamWriter without a charset encodes with the platform default charset.
                writer.write(request);
                writer.flush();
                writer.close();
            }

            // This call waits for the server's status line.
            int responseCode = connection.getResponseCode();
            DebugUtil.logV("ResponseCode = %d", responseCode);
            // Integer division keeps exactly 200–299. For example, 204/100 = 2 is accepted and
            // 304/100 = 3 is rejected.
            if (responseCode / 100 == 2) {
                input = connection.getInputStream();
                reader = new InputStreamReader(input);
                char[] buff = new char[512];
                StringBuilder strBuilder = new StringBuilder();
                int readNum;
                // The text is read in 512-char chunks until read() reports end of stream, decoded
                // with the platform default charset.
                while ((readNum = reader.read(buff)) > 0) {
                    strBuilder.append(buff, 0, readNum);
                }

                result = strBuilder.toString();
            } else { // 状态码不是2xx
                // A non-2xx status is reported with its code and no message, and result stays
                // null.
                DebugUtil.reportError(responseCode, null);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connect timeout or an I/O error, is reported
            // with its message and URL, and null is returned.
            DebugUtil.reportError("HTTPRequest error: %s, URL: %s", e.getMessage(), url);
            result = null;
        } finally { // 关闭所有流，释放资源
            // Streams that were never opened are still null when they reach these calls.
            CommonUtil.closeSilently(reader);
            CommonUtil.closeSilently(input);
            CommonUtil.closeSilently(writer);
            CommonUtil.closeSilently(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends an empty POST with no headers, so the URL itself must carry everything being reported.
     * Failures are only logged verbosely, not sent to reportError, so a failed report cannot
     * trigger another report. A non-2xx status returns null without logging.
     */
    public static String HTTPErrorReport(Context context, String url) {
        HttpURLConnection connection = null;
        InputStream input = null;
        InputStreamReader reader = null;

        String result = null;

        if(!isNetworkAvailable(context)) {
            DebugUtil.logV("network is not connected,stop request !");
            return null;
        }
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();
            DebugUtil.logV("ResponseCode = %d", responseCode);
            if (responseCode / 100 == 2) {
                input = connection.getInputStream();
                reader = new InputStreamReader(input);
                char[] buff = new char[512];
                StringBuilder strBuilder = new StringBuilder();
                int readNum;
                while ((readNum = reader.read(buff)) > 0) {
                    strBuilder.append(buff, 0, readNum);
                }

                result = strBuilder.toString();
            }
        } catch (Exception e) {
            DebugUtil.logV("HTTPErrorReport error: %s, URL: %s", e.getMessage(), url);
            result = null;
        } finally { // 关闭所有流，释放资源
            CommonUtil.closeSilently(reader);
            CommonUtil.closeSilently(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Unlike the text requests, this skips the connectivity check and sets no timeouts. Only
     * MalformedURLException and IOException are caught; any other exception reaches the caller,
     * and a non-2xx status returns null.
     */
    public static Bitmap decodeBitmapHttp(String url) {
        HttpURLConnection connection = null;
        InputStream input = null;
        Bitmap bitmap = null;

        DebugUtil.logV("decodeBitmapHttp :%s", url);
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            DebugUtil.logV("ResponseCode = %d", responseCode);
            if (responseCode / 100 == 2) {
                input = connection.getInputStream();
                // getContentLength is -1 when the header is missing or too large for an int, so a
                // chunked response fails the length check below.
                int size = connection.getContentLength();
                byte[] buff = new byte[2048];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int readNum;
                int totalRead = 0;
                while ((readNum = input.read(buff)) != -1) {
                    byteArrayOutputStream.write(buff, 0, readNum);
                    totalRead += readNum;
                }
                // This rejects truncated downloads: with a header of 50000 bytes and 48000 bytes
                // read, it returns null, and finally still closes and disconnects.
                if (totalRead != size) {
                    return null;
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the decoder only fills outWidth and outHeight,
                // allocates no pixels and returns null.
                opts.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

                // The pixel count picks the sample size: 1080×1920 passes 2,073,600. An
                // inSampleSize of 2 would decode at half the width and half the height.
                int sampleSize = CommonUtil.getSampleSize(opts.outHeight * opts.outWidth);
                opts.inSampleSize = sampleSize;
                // Clearing the flag makes the next pass decode real pixels.
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            CommonUtil.closeSilently(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Same download and checks as the other overload, but the caller's options are changed in
     * place: inJustDecodeBounds, inSampleSize and the out fields are overwritten, while other
     * settings carry into the final decode. A null opts throws NullPointerException to the caller.
     */
    public static Bitmap decodeBitmapHttp(String url, BitmapFactory.Options opts) {
        HttpURLConnection connection = null;
        InputStream input = null;
        Bitmap bitmap = null;

        DebugUtil.logV("decodeBitmapHttp :%s", url);
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            DebugUtil.logV("ResponseCode = %d", responseCode);
            if (responseCode / 100 == 2) {
                input = connection.getInputStream();
                int size = connection.getContentLength();
                byte[] buff = new byte[2048];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int readNum;
                int totalRead = 0;
                while ((readNum = input.read(buff)) != -1) {
                    byteArrayOutputStream.write(buff, 0, readNum);
                    totalRead += readNum;
                }
                if (totalRead != size) {
                    return null;
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();

                opts.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

                int sampleSize = CommonUtil.getSampleSize(opts.outHeight * opts.outWidth);
                opts.inSampleSize = sampleSize;
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            CommonUtil.closeSilently(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 判断当前网络是否可用
     *
     * @param context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager counts as no network. getActiveNetworkInfo needs the
        // ACCESS_NETWORK_STATE permission, or it throws SecurityException.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns false when there is no active network, for example in airplane mode, or
            // while a network is still connecting.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
