/*
 * Receives the outcome of a login: success with the third party, success with the server,
 * cancellation, or failure with one of the ERROR_CODE values and a message.
 */
package com.cydelor.login.thirdLogin;

import com.cydelor.login.UserInfo;

public interface LoginCallback {
    int ERROR_CODE_UNKOWNE = 0;
    int ERROR_CODE_INNER_ERROR = 1;//系统权限,网络状态等异常
    int ERROR_CODE_THIRD_PART_ERROR = 2;//第三方登陆问题,或者没有登陆权限
    int ERROR_CODE_UFOTOSERVER = 3;//登录SERVER失败 json Error
    int ERROR_CODE_ILLEGAL_CALL = 4;//非法调用
    int ERROR_CODE_NETWORK_ERROR = 5;//网络问题
    int ERROR_CODE__NO_GOOGLE_PLAY = 6;//没有GP Service

    /**
     * 和第三方登录成功
     */
    void loginThirdPartSuccess(UserInfo userInfo);

    /**
     * 和服务器登录成功
     */
    void loginSuccess(UserInfo userInfo);

    /**
     * 登录操作取消
     */
    void cancel();

    /**
     * 登录失败
     */
    void loginFail(int errorCode, String msg);
}
