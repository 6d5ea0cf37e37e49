/*
 * Answers at once from the campaign stored in shared preferences, and in the same call starts a
 * fetch whose reply only overwrites that store. The answer therefore always reflects the last
 * successful earlier fetch, and it is false while nothing has been stored yet.
 */
package com.melmemex.beautycontest.presenter.impl;

import android.content.Context;

import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;
import com.melmemex.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Whether works may be entered in the contest now: answers from the campaign saved by the last
 * fetch and fetches it again for the next time.
 */
public class SimpleGetCompageInfoPresenterImpl {

    public boolean isBeautyContestPostEnable(Context context) {
        // The callback keeps only the application context, so an activity passed in is not held
        // while the request runs.
        final Context appContext = context.getApplicationContext();
        CampaignInfo cached = SharedPreferencesUtil.getObject(appContext, CampaignInfo.TAG, CampaignInfo.class);
        ApiManagerV2.getInstance().getCampaignInformation(new Callback<ImplResponse.CampaignResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.CampaignResponse> call, Response<ImplResponse.CampaignResponse> response) {
                // Only a successful reply that carries a campaign replaces the stored one; a
                // failure or an empty reply leaves the last good campaign in place.
                if (response != null && response.body() != null && response.body().isConnectSuccessful()
                        && response.body().getData() != null) {
                    SharedPreferencesUtil.putObject(appContext, CampaignInfo.TAG, response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<ImplResponse.CampaignResponse> call, Throwable t) {
            }
        });
        return cached != null && cached.getIsEnable();
    }
}
