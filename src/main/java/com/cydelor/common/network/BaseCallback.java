/*
 * Turns Retrofit callbacks whose body is a BaseModel into a few outcome hooks. onResponse logs the
 * request URL and the body, then routes by the model's code. Success codes defer to isSuccess,
 * client rejections go to onRequestFailed, and server errors and unknown codes go to onError.
 * Transport failures also go to onError, and each path ends with one onFinish call, so subclasses
 * can put cleanup there.
 */
package com.cydelor.common.network;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends BaseModel> implements
        Callback<T> {

    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_SUCCESS_1 = 1000;
    private static final int RESPONSE_CODE_PARAM_INVALID = 401;
    private static final int RESPONSE_CODE_NOT_FOUND = 402;
    private static final int RESPONSE_CODE_FORBIDDEN = 403;
    private static final int RESPONSE_CODE_NOT_ALLOWED = 405;
    private static final int RESPONSE_CODE_EXCEPTION = 500;
    private static final int RESPONSE_CODE_DEFAULT = 0;

    private static final String ERROR_MSG_PARAM_INVALID = "请求参数非法";
    private static final String ERROR_MSG_FORBIDDEN = "拒绝请求";
    private static final String ERROR_MSG_NOT_FOUND = "无此接口";
    private static final String ERROR_MSG_NOT_ALLOWED = "服务器不可用";
    private static final String ERROR_MSG_EXCEPTION = "服务器异常";
    private static final String ERROR_MSG_UNKNOWN = " 未知错误";

    /**
     * 请求成功回调
     *
     * @param t
     */
    protected abstract void onSuccess(T t);

    /**
     * 请求失败回调
     *
     * @param error
     */
    protected abstract void onError(String error);

    /**
     * 请求被拒绝（参数非法、拒绝请求、无此接口）回调
     *
     * @param error
     */
    protected void onRequestFailed(String error) {

    }

    /**
     * 请求结束
     */
    protected void onFinish() {
    }

    @Override
    public void onResponse(Call call, Response response) {
        LogUtils.d("netWork", "=====================================");
        LogUtils.d("netWork", response.raw().request().url().uri().toString());
        LogUtils.d("netWork", (BaseModel) response.body());
        LogUtils.d("netWork", "=====================================");
        BaseModel t = (BaseModel) response.body();
        // A null body is reported as a server exception, followed by onFinish, and the code switch
        // is skipped.
        if (t == null) {
            onError("服务器异常");
            onFinish();
        } else {

            int responseCode = t.code;
            String message = t.message;
            // A null message is replaced with the unknown-error text. The isEmpty checks below
            // still fall back to the per-code defaults when the server sends an empty string.
            if (t.message == null) {
                message = " 未知错误";
            }

            // Codes 200, 1000 and 0 only open the success path. The model's isSuccess decides, so
            // a success code with a failing isSuccess still reaches onError.
            switch (responseCode) {
                case RESPONSE_CODE_SUCCESS:// 成功
                case RESPONSE_CODE_SUCCESS_1:// 成功
                case RESPONSE_CODE_DEFAULT:// 成功
                    if (t.isSuccess()) {
                        onSuccess((T) t);
                    } else {
                        onError(StringUtils.isEmpty(message) ? " 未知错误" : message);
                    }
                    break;
                // Codes 401, 402 and 403 are reported through onRequestFailed, which does nothing
                // unless overridden. onError is not called for them.
                case RESPONSE_CODE_PARAM_INVALID:// 请求参数非法
                    onRequestFailed(StringUtils.isEmpty(message) ? ERROR_MSG_PARAM_INVALID : message);
                    break;
                case RESPONSE_CODE_FORBIDDEN:// 拒绝请求
                    onRequestFailed(StringUtils.isEmpty(message) ? ERROR_MSG_FORBIDDEN : message);
                    break;
                case RESPONSE_CODE_NOT_FOUND:// 无此接口
                    onRequestFailed(StringUtils.isEmpty(message) ? ERROR_MSG_NOT_FOUND : message);
                    break;
                case RESPONSE_CODE_NOT_ALLOWED:// 服务器不可用
                    onError(StringUtils.isEmpty(message) ? ERROR_MSG_NOT_ALLOWED : message);
                    break;
                case RESPONSE_CODE_EXCEPTION:// 服务器异常
                    onError(StringUtils.isEmpty(message) ? ERROR_MSG_EXCEPTION : message);
                    break;
                // Any other code ignores the server's message and reports the fixed unknown-error
                // text.
                default:
                    onError(ERROR_MSG_UNKNOWN);
                    break;
            }
            onFinish();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Throwable.getMessage may return null, so onError can receive null here.
        onError(t.getMessage());
        onFinish();
    }


}
