/*
 * Blocking HTTP over HttpURLConnection with 15-second connect and read timeouts, so calls belong
 * off the main thread. HTTPRequest writes the optional UTF-8 body, checks the status and reads the
 * whole response through readAll, which LocalizedStreamString also uses. closeSilently is the
 * quiet close used throughout the package.
 */
package com.melmemex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Plain HTTP: a GET (or a POST when a request body is given) answering the body as text. */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT = 15000;

    /** Answers the response body, or null on a network error or a status other than 2xx. */
    public static String HTTPRequest(Context context, String url, String request, Map<String, String> headers) {
        // The context argument is not used.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Headers must be set before the request is written or the status is read,
                    // since the connection is made at that point.
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (request != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.getBytes("UTF-8"));
                // The body stream is closed before getResponseCode, which sends the request and
                // reads the status.
                out.close();
            }
            int code = conn.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", code);
            // Only 2xx responses are read. A 204 answers an empty string, while a 404 or 500
            // answers null without reading the error body.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                closeSilently(in);
            }
        } catch (Exception e) {
            // A malformed URL, a timeout or a read error is logged and answers null, so callers
            // cannot tell it apart from a bad status.
            LogUtil.logE(TAG, "HTTPRequest %s failed: %s", url, e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, or "" on failure.
     */
    public static String getMD5(String text) {
        return EncryptUtil.MD5(text);
    }

    /**
     * Null is ignored and close errors are swallowed, so it can be called from finally blocks on
     * streams that may never have opened.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Reads to end of stream but does not close it; the caller keeps ownership of the stream.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
