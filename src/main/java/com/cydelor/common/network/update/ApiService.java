/*
 * Declares the Retrofit GET call that asks the server for upgrade information, given the app's
 * language, version code and package name.
 */
package com.cydelor.common.network.update;

import com.cydelor.common.network.BaseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Instances come from RetrofitManager.create, so the relative path resolves against the base URL
 * set on that manager.
 */
public interface ApiService {
    /**
     * 获取最新版本信息
     *
     * @param language       语言
     * @param versionCode    版本号
     * @param appPackageName 应用包名
     * @return 响应的版本信息
     */
    @GET("/staticLoad/getUpgradedInfo")
    Call<BaseModel<UpdateModel>> checkUpdate(
        @Query("language") String language,
        @Query("versionCode") int versionCode,
        @Query("appPackageName") String appPackageName);
}
