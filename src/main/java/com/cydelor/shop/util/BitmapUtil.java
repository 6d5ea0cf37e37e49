/*
 * Static helpers that load bitmaps from app resources or over HTTP, and that fetch raw image
 * bytes. Each network helper wraps its connection with Firebase Performance instrumentation,
 * treats any non-2xx status as failure, and closes the stream and disconnects in finally. The
 * buffered variants return data only when the number of bytes read equals the reported
 * Content-Length. The private createBitmap pair scales a bitmap down so it fits a screen in either
 * orientation.
 */
package com.cydelor.shop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    public static Bitmap decodeBmpUseRes(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The resource is treated as 320 dpi, and the target density is the device density capped
        // at 320, so images are never enlarged. A 480 dpi device gives scale 1.0, and a 240 dpi
        // device gives 0.75.
        opts.inScaled = true;
        opts.inDensity = 320;
        int deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
        opts.inTargetDensity = deviceDensity > 320 ? 320 : deviceDensity;
        Bitmap bmp = null;
        try {
            // An OutOfMemoryError is caught, so the method returns null instead of throwing.
            bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } catch (OutOfMemoryError error) {
            // 内存不足
        }
        return bmp;
    }

    public static Bitmap decodeBitmapHttp(String strUrl) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(strUrl).openConnection());
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            int response = conn.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", response);
            // The integer division groups status codes by class: 204 passes, while 304 or 404
            // returns null.
            if (2 != (response / 100)) {
                return bmp;
            }

            inStream = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(inStream);
        } catch (MalformedURLException e) {
            Log.e("dbg", "MalformedURLException:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("dbg", "IOException:" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            // This catch-all means any runtime failure also ends in a null result rather than an
            // exception.
            Log.e("dbg", "Exception:" + e.toString());
        } finally {
            CommonUtil.closeSilently(inStream);
            if (null != conn) {
                conn.disconnect();
            }
        }
        return bmp;
    }

    public static Bitmap decodeBitmapHttp(String strUrl, BitmapFactory.Options opts) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(strUrl).openConnection());
            conn.setInstanceFollowRedirects(true);
            // Connect timeout of 15000 ms, ten times the timeout in getBitmapHttpData.
            conn.setConnectTimeout(1500 * 10);
            //请求未压缩的原始数据
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            int response = conn.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", response);
            if (2 != (response / 100)) {
                return bmp;
            }
            inStream = conn.getInputStream();
            // Content-Length is -1 when the server does not send it; then sum never matches and
            // the result is null.
            int contLen = conn.getContentLength();
            byte[] buf = new byte[2 * 1024];
            int len = 0;
            int sum = 0;
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            while ((len = inStream.read(buf)) != -1) {
                byteOut.write(buf, 0, len);
                sum += len;
            }
            // A body shorter than announced, such as a cut-off transfer, is rejected rather than
            // decoded.
            if (sum == contLen) {
                byte[] data = byteOut.toByteArray();
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(inStream);
            if (null != conn) {
                conn.disconnect();
            }
        }
        return bmp;
    }

    public static byte[] getBitmapHttpData(String strUrl) {
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(strUrl).openConnection());
            conn.setInstanceFollowRedirects(true);
            // Connect timeout of only 1500 ms.
            conn.setConnectTimeout(1500);
            //请求未压缩的原始数据
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            int response = conn.getResponseCode();
            LogUtil.logV(TAG, "ResponseCode = %d", response);
            if (2 != (response / 100)) {
                return null;
            }
            inStream = conn.getInputStream();
            int contLen = conn.getContentLength();
            byte[] buf = new byte[2 * 1024];
            int len = 0;
            int sum = 0;
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            while ((len = inStream.read(buf)) != -1) {
                byteOut.write(buf, 0, len);
                sum += len;
            }
            // The same completeness check as in decodeBitmapHttp; a mismatch falls through to
            // return null.
            if (sum == contLen) {
                return byteOut.toByteArray();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(inStream);
            if (null != conn) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static Bitmap createBitmap(Bitmap bmp, int screenWidth, int screenHeigth) {
        if (null == bmp)
            return bmp;
        float scale1, scale2;
        // scale1 fits the bitmap to the screen in portrait, and scale2 fits it with the screen
        // dimensions swapped. The larger of the two is used. Example: a 1080x1920 screen and a
        // 2160x1440 bitmap give scale1 0.5 and scale2 0.75, so the result is 1620x1080.
        scale1 = Math.min((float) screenWidth / (float) bmp.getWidth(), (float) screenHeigth / (float) bmp.getHeight());
        scale2 = Math.min((float) screenHeigth / (float) bmp.getWidth(), (float) screenWidth / (float) bmp.getHeight());
        float resScale = Math.max(scale1, scale2);
        // Only downscaling happens; a bitmap that already fits is returned unchanged.
        if (resScale < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(resScale, resScale);
            Bitmap newBmp = createBitmap(bmp, matrix);
            // The input bitmap is recycled, so callers must use only the returned bitmap
            // afterwards.
            bmp.recycle();
            bmp = newBmp;
        }
        return bmp;
    }

    private static Bitmap createBitmap(Bitmap bmp, Matrix matrix) {
        // The filter flag turns on bilinear filtering, which smooths the scaled pixels.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

}
