/*
 * Sends user reports and head-image appeals to the challenge server through Retrofit, each signed
 * with UserManager.sign over its API path. Both methods skip the request when the network is down.
 * Each queues its call asynchronously, only logs the outcome, and shows a confirmation toast as
 * soon as the call is queued rather than after a reply.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportManager {

    /**
     * Reports uid with the given type and reason. When no account is loaded, the request still
     * goes out, with a null reporter uid and a null sign.
     */
    public static void report(Context context, String uid, int type, String reason) {
        if (CacheUtil.isNetworkDisconnect(context)) {
            return;
        }
        UserInfo self = UserManager.getInstance().getMyAccount();
        String selfUid = null;
        String sign = null;
        if (self != null) {
            selfUid = self.uid;
            sign = UserManager.sign("/userApi/report");
        }
        ChallengeAPIService userInfoService = ChallengeRetrofitManager.getInstance().create(
                ChallengeAPIService.class);
        userInfoService.report(type, uid, reason, selfUid, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call,
                    Response<UserBaseModel<String>> response) {
                // An empty body, as Retrofit gives for a non-2xx reply, is dropped without
                // logging; otherwise the server's data string is logged.
                if (response.body() == null) {
                    return;
                }
                LogUtils.d("ReportManager", String.format("report onResponse:%s", response.body().data));
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.d("ReportManager", "report Failure");
            }
        });
        // Runs right after enqueue, so the toast appears even if the request later fails or is
        // never answered.
        ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_report_success_msg));
    }

    /**
     * Appeals the current account's head image at index. index must lie inside getHeadImageList(),
     * or get throws. The account must already be loaded, since its uid and image list are read
     * directly.
     */
    public static void appealIllegalPic(Context context, final int index) {
        if (CacheUtil.isNetworkDisconnect(context)) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getMyAccount();
        String uid = userInfo.uid;
        String urlPath = userInfo.getHeadImageList().get(index);
        String sign = UserManager.sign("/snsUserApi/sueHeadImg");
        ChallengeAPIService userInfoService = ChallengeRetrofitManager.getInstance().create(
                ChallengeAPIService.class);
        userInfoService.sueHeadImg(uid, urlPath, sign).enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                if (response.body() == null) {
                    return;
                }
                LogUtils.d("ReportManager",
                        String.format("appealIllegalPic onResponse:%s", response.body().isSuccess()));
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {
                LogUtils.d("ReportManager", "appealIllegalPic Failure");
            }
        });
        ToastUtils.showLongToast(context, R.string.illegal_pic_report_succeed);
    }
}
