/*
 * Fetches the server's per-slot ad switches and answers whether a slot is turned off. init checks
 * a date-keyed preference flag and, if it is unset, enqueues a GET carrying the language, the
 * install time in seconds and the package name. AdConfigCallback stores the JSON reply and sets
 * the flag, which stops requests for the rest of that day. isAdOff parses the stored JSON on each
 * call. The eager singleton owns a Retrofit service that setUseBetaHost can rebuild against
 * another base URL.
 */
package com.melmemex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.evvemex.facecam.AppConfig;
import com.melmemex.util.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RetrofitAdConfigs {

    private final static String TAG = "RetrofitAdConfigs";
    private static final RetrofitAdConfigs mInstance = new RetrofitAdConfigs();

    private final static String HOST = "http://config.example/";
    private final static String BETA = "http://203.0.113.10:8089/";

    interface IService {
        /**
         * The version query is fixed in the path. The other four parameters are appended from the
         * arguments, and Retrofit leaves out any whose value is null.
         */
        @GET("adSlot/v1.7/listAdSlot?version=346")
        Call<AdResponse> getAdConfigs(@Query("language") String language,
                @Query("installTimestamp") Long timestamp,
                @Query("apiCode") String appCode,
                @Query("appName") String appName);
    }

    IService service = null;

    /**
     * Gson maps the JSON reply onto these classes. AdResponse is also written back to JSON for
     * storage, so its field names define the stored format.
     */
    class AdResponse implements Serializable {
        int code;
        String message;
        String status;
        List<AdInfos> data;
    }

    class AdInfos implements Serializable {
        boolean enable;
        int showPeriod;
        int waitTime;
        int slotId;
        List<AdItem> adInfoList;
    }

    class AdItem implements Serializable {
        int type;
        int cache;
        int unitNum;
        int unitTime;
        int isSync;
        String advertiseKey;

        public AdItem() {
            type = -1;
            advertiseKey = null;
        }
    }

    public static RetrofitAdConfigs getInstance() {
        return mInstance;
    }

    private RetrofitAdConfigs() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(IService.class);
    }

    /**
     * Rebuilds the client and service against the beta or the default base URL, with the same
     * 30-second connect timeout. Only calls created afterwards use the new host.
     */
    public void setUseBetaHost(boolean isBeta) {
        if (isBeta) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = httpClient.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BETA)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            service = retrofit.create(IService.class);
        } else {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = httpClient.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            service = retrofit.create(IService.class);
        }
    }

    /**
     * Returns the package's first-install time in milliseconds. It falls back to the current time
     * when no app context is set or the package lookup fails.
     */
    public long getInstallTimeStamp() {
        Context context = AppConfig.getInstance().appContext;
        if (context == null) {
            return System.currentTimeMillis();
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            DebugUtil
                    .logTime(
                            "app install time : %s ", info.firstInstallTime);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public void init() {
        AppConfig appConfig = AppConfig.getInstance();
        //判断今天是否已经获取到了config了
        if (!appConfig.getPreferenceBooleanValue(TAG + CommonUtil.getDate(), false)) {
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "today don't request adconfigs ready to load now.");
            }
            // The install time is sent in seconds, so 1234567 ms becomes 1234. The date is passed
            // to the callback so it flags the day the request started.
            service.getAdConfigs(Locale.getDefault().getLanguage(),
                    Long.valueOf(getInstallTimeStamp() / 1000),
                    null,
                    appConfig.appContext.getPackageName())
                    .enqueue(new AdConfigCallback(this, appConfig, CommonUtil.getDate()));
        } else {
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "today has requested adconfigs.");
            }
        }

    }

    /**
     * Defaults to off (true) when nothing is stored or the slot is missing from the stored list.
     * Otherwise it returns the negation of the first matching entry's enable flag. For example,
     * stored entries for slot 115 with enable true and slot 248 with enable false give false for
     * 115, true for 248 and true for 106.
     */
    public boolean isAdOff(int slotId) {
        boolean adOff = true;

        String configs = AppConfig.getInstance().getPreferenceValue(TAG, null);
        if (TextUtils.isEmpty(configs)) {
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "has no configs local.");
            }
        } else {
            AdResponse response = JsonUtils.parseObject(configs, AdResponse.class);
            if (response != null && response.data != null) {
                for (AdInfos adInfos : response.data) {
                    if (adInfos != null && slotId == adInfos.slotId) {
                        if (CommonUtil.DEBUG) {
                            Log.e("xuan", "get this slotid return the value enable = " + adInfos.enable);
                        }
                        return !adInfos.enable;
                    }
                }
            }
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "count not found this slotid in the adconfigs.");
            }

        }


        return adOff;
    }
}
