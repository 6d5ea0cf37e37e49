/*
 * Chooses the base URL from static settings and returns the shared Retrofit instance from
 * RetrofitManager.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

/**
 * @Describe:RetrofitManager
 */

public class ChallengeRetrofitManager {
    private static final String HOST_BETA = "http://203.0.113.10:9090";
    private static final String HOST_HTTP = "http://cpi.example"; //HTTP的域名
    private static boolean isBeta = false;
    private static String host = "";

    /**
     * 设置域名，本地调试使用。此种方法优先级最高
     */
    public static void setHost(String host) {
        ChallengeRetrofitManager.host = host;
    }

    /**
     * 是否使用测试域名
     */
    public static void setUseBetaHost(boolean isBeta) {
        ChallengeRetrofitManager.isBeta = isBeta;
    }


    public static Retrofit getInstance() {

        // A non-empty host from setHost wins over both defaults. Without one, isBeta picks
        // HOST_BETA over HOST_HTTP.
        if (isBeta) {
            RetrofitManager.setmBaseUrl(HOST_BETA);
        } else {
            RetrofitManager.setmBaseUrl(HOST_HTTP);
        }
        if (!StringUtils.isEmpty(host)) {
            RetrofitManager.setmBaseUrl(host);
        }

        // The URL and the timeout are reapplied on every call, so settings changed later take
        // effect at the next getInstance.
        RetrofitManager.setConnectTimeout(30);

        return RetrofitManager.getInstance();

    }
}
