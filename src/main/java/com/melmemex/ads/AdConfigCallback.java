/*
 * Retrofit callback for the daily ad-config request that RetrofitAdConfigs.init enqueues. When a
 * response succeeds and its data list is present, it writes the whole reply back to JSON under the
 * key that isAdOff reads. It then sets a per-day flag so init skips the request for the rest of
 * that date. Failures only log, so the flag stays unset and a later init retries.
 */
package com.melmemex.ads;

import android.util.Log;

import com.evvemex.facecam.AppConfig;
import com.melmemex.util.CommonUtil;
import com.cydelor.common.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AdConfigCallback implements Callback<RetrofitAdConfigs.AdResponse> {
    final RetrofitAdConfigs configs;
    final AppConfig appConfig;
    /**
     * Date string captured when the request was enqueued, so the done-flag marks the day the
     * request started rather than the day the reply arrived.
     */
    final String date;

    AdConfigCallback(RetrofitAdConfigs configs, AppConfig appConfig, String date) {
        this.configs = configs;
        this.appConfig = appConfig;
        this.date = date;
    }

    @Override
    public void onResponse(Call<RetrofitAdConfigs.AdResponse> call, Response<RetrofitAdConfigs.AdResponse> response) {
        if (response != null && response.isSuccessful()) {
            RetrofitAdConfigs.AdResponse adResponse = response.body();
            if (adResponse != null && adResponse.data != null) {
                String configs = JsonUtils.toJsonString(adResponse);
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "today has loaded adconfigs. ready to save to sp.");
                }

                appConfig.setPreferenceValue("RetrofitAdConfigs", configs);
                appConfig.setPreferenceBooleanValue("RetrofitAdConfigs" + date, true);
            }
        }
    }

    @Override
    public void onFailure(Call<RetrofitAdConfigs.AdResponse> call, Throwable t) {
        if (CommonUtil.DEBUG) {
            Log.e("xuan", "today requested onFailure.");
        }
    }
}
