/*
 * Declares the Retrofit calls of the ad server: the slot list and its api code, per-channel
 * switches, error reports, and the ufoto ad request with its show and click report. Each call
 * returns a Call wrapping BaseModel, which callers run with enqueue.
 */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ADApiService {

    /**
     * Sent as the type query of reportUfotoAd through NativeAdUfoto.reportAD. Only TYPE_SHOW can
     * go to the tracking URL instead.
     */
    int TYPE_SHOW = 1;
    int TYPE_CLICK = 2;

    /**
     * The paths begin with a slash, so Retrofit resolves them from the host root of the base URL
     * set by ADRetrofitManager. A null installTimestamp is left out of the query.
     */
    @GET("/adSlot/v1.7/listAdSlot")
    Call<BaseModel<List<AdItem>>> getAdList(@Query("language")String language,
                                            @Query("version") int version,
                                            @Query("appName")String appName,
                                            @Query("installTimestamp")Long userIsNewTime,
                                            @Query("apiCode") String apiCode);

    @GET("/adSlot/listAdSlotApiCode")
    Call<BaseModel<String>> getAdApiCode(@Query("appName")String appName);

    @GET("/adSlot/listSlotChannel")
    Call<BaseModel<List<ADSwitchModel>>> getAdSwitch(@Query("appName")String appLabel);

    @GET("/xxx/xxxx")
    Call<BaseModel<String>> reportError(@Query("httpCode") int httpCode,
                                        @Query("message") String errorMsg,
                                        @Query("netType") int netWorkType,
                                        @Query("sdkVersion") String adSdkVersion,
                                        @Query("appPackage") String appPkg,
                                        @Query("appVersion") String appVersion,
                                        @Query("mobileBrand") String mobileName,
                                        @Query("mobileType") String mobileType,
                                        @Query("osVersion") String osVersionInt,
                                        @Query("osInformation") String osVersionCode);

    /**
     * advertiseKey carries the placement id and language an ISO language code. The answer fills a
     * UfotoNativeAdInfo.
     */
    @GET("/xxx/xxxxxxx")
    Call<BaseModel<UfotoNativeAdInfo>> requestufotoAd(@Query("advertiseKey")String advertiseKey,
                                                      @Query("language")String language);

    @GET("/xxx/xxxxxx")
    Call<BaseModel<String>> reportUfotoAd(@Query("advertiseKey")String advertiseKey,
                                          @Query("type") int ShowOrClick);
}
