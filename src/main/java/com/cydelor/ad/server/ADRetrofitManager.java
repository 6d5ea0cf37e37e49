/*
 * Points the shared RetrofitManager at the ad server and returns its Retrofit. The host choices
 * are static and applied again on every getInstance call. A non-empty host wins over the beta
 * flag, which picks HOST_BETA over HOST_HTTP. Each call also sets debug logging and a connect
 * timeout of 30.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

public class ADRetrofitManager {

    private static final String HOST_HTTP = "http://ads.example";
    private static final String HOST_HTTPS = "http://ads.example";
    private static final String HOST_BETA = "http://203.0.113.10:8089";

    private static boolean isBeta = false;
    private static String host = "";

    /**
     * An empty string brings back the beta or default host on the next getInstance.
     */
    public static void setHost(String s) {
        host = s;
    }

    public static void setUseBetaHost(boolean use) {
        isBeta = use;
    }

    public static Retrofit getInstance() {

        if (isBeta) {
            RetrofitManager.setmBaseUrl(HOST_BETA);
        } else {
            RetrofitManager.setmBaseUrl(HOST_HTTP);
        }

        if (!StringUtils.isEmpty(host)) {
            RetrofitManager.setmBaseUrl(host);
        }

        DebugUtils.setDebug(DebugUtil.sIsDebug);
        RetrofitManager.setConnectTimeout(30);
        return RetrofitManager.getInstance();
    }
}
