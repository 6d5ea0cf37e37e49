/*
 * Keeps the settings and the Retrofit built from them in static fields behind the class lock. The
 * setters only record values. getInstance compares them with those of the last build and rebuilds
 * on any difference, so a change takes effect at the next getInstance call. newInstance builds an
 * unshared client each time from the current timeout, and sign and getMD5 depend only on their
 * input.
 */
package com.cydelor.common.network;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The shared Retrofit of the common modules: built for the base URL and timeouts last set, and
 * built again when they change. Also the request signatures the servers check.
 */
public class RetrofitManager {
    private static String mBaseUrl = "http://app.example/";
    private static int mConnectTimeout = 15;
    private static Retrofit mRetrofit;
    private static String mBuiltUrl;
    private static int mBuiltTimeout;

    public static synchronized void setmBaseUrl(String baseUrl) {
        // Retrofit refuses a base URL without a trailing slash, so one is added when missing, e.g.
        // "api/v1" becomes "api/v1/".
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static synchronized void setConnectTimeout(int seconds) {
        mConnectTimeout = seconds;
    }

    public static synchronized Retrofit getInstance() {
        // Retrofit objects already handed out keep the old URL and timeout; only later calls see
        // the new build.
        if (mRetrofit == null || !mBaseUrl.equals(mBuiltUrl) || mConnectTimeout != mBuiltTimeout) {
            mRetrofit = newInstance(mBaseUrl);
            mBuiltUrl = mBaseUrl;
            mBuiltTimeout = mConnectTimeout;
        }
        return mRetrofit;
    }

    /** A Retrofit of its own for baseUrl (JSON by gson). */
    public static Retrofit newInstance(String baseUrl) {
        // The one timeout value sets both the connect and the read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .readTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The signature of a request: the MD5 (lower-case hex) of path + "?token=" + token. */
    public static String sign(String path, String token) {
        return getMD5(path + "?token=" + token);
    }

    public static String getMD5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff stops a negative byte from sign-extending, so -1 gives "ff" and not
                // "ffffffff". %02x pads 0x0a to "0a", so a digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
