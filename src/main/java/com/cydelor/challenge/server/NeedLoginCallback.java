/*
 * Routes a Retrofit reply by UserBaseModel.code to one of four abstract hooks that subclasses
 * implement: empty body, expired token, success or error.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NeedLoginCallback<T extends UserBaseModel> implements Callback<T> {

    private static final int RESPONSE_CODE_DEFAULT = 0; //默认code
    private static final int RESPONSE_CODE_SUCCESS = 200; //正常返回
    private static final int RESPONSE_CODE_TOKEN_INVALID = 301; //token无效、失效
    private static final String ERROR_MSG_TOKEN_INVALID = "token 失效";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        LogUtils.d("netWork", "=====================================");
        LogUtils.d("netWork", response.raw().request().url().uri().toString());
        LogUtils.d("netWork", response.body());
        LogUtils.d("netWork", "=====================================");

        if (response == null || response.body() == null) {

            // A missing body never reaches onSuccess, so onSuccess can rely on a non-null data.
            onEmptyResponse("response is empty");

        } else {
            UserBaseModel data = response.body();
            if (data.code == RESPONSE_CODE_TOKEN_INVALID) {
                // token失效，交由子类处理重新登录
                onTokenInvalid();
            } else if (data.code == RESPONSE_CODE_DEFAULT || data.code == RESPONSE_CODE_SUCCESS) {
                // Code 0 counts as success as well as 200. Every other code, including 401 and
                // 1001 to 1004, goes to onError with the server's message.
                onSuccess((T) data);
            } else {
                onError(data.message);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures and unreadable replies also end in onError, so a subclass cannot tell
        // them from server errors by the hook alone.
        onError(t.getMessage());

    }

    protected abstract void onTokenInvalid();

    protected abstract void onSuccess(T data);

    protected abstract void onError(String message);

    protected abstract void onEmptyResponse(String message);
}
