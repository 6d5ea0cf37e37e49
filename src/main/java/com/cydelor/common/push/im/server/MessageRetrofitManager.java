/*
 * Lazily builds one shared Retrofit for the chat endpoints, and the base URL is chosen only on the
 * first getInstance call. setHost and setUseBetaHost must therefore be called before that, because
 * later calls return the cached instance unchanged.
 */
package com.cydelor.common.push.im.server;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

public class MessageRetrofitManager {
    private volatile static Retrofit retrofit = null;
    private static final String HOST_BETA = "http://203.0.113.10:9090";
    private static final String HOST_HTTP = "http://api.example";
    private static boolean isBeta = false;
    private static String host = "";

    public static void setHost(String host) {
        MessageRetrofitManager.host = host;
    }

    public static void setUseBetaHost(boolean isBeta) {
        MessageRetrofitManager.isBeta = isBeta;
    }

    public static Retrofit getInstance() {
        if (retrofit == null) {
            // Double-checked locking on the volatile field, so only one thread configures
            // RetrofitManager and builds the instance.
            synchronized (Retrofit.class) {// 类对象
                if (retrofit == null) {
                    if (isBeta) {
                        RetrofitManager.setmBaseUrl(HOST_BETA);
                    } else {
                        RetrofitManager.setmBaseUrl(HOST_HTTP);
                    }

                    // A non-empty custom host overrides both the beta and the default host, since
                    // it is applied last.
                    if (!StringUtils.isEmpty(host)) {
                        RetrofitManager.setmBaseUrl(host);
                    }
                    RetrofitManager.setConnectTimeout(30);
                    retrofit = RetrofitManager.getInstance();
                }
            }
        }
        return retrofit;
    }
}
