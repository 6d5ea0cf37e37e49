/*
 * Static front end for LoginHelper. init must run first with a host activity and listener; after
 * that, the provider login calls, OnActivityResult forwarding and logout all go through the helper
 * it holds. Before init, or after destroy, login calls report ERROR_CODE_ILLEGAL_CALL and activity
 * results are ignored.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.GetUserInfoCallback;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.thirdLogin.FaceBookLogin;
import com.cydelor.login.thirdLogin.LoginCallback;

public class UfotoLoginManager {
    public static LoginCallback loginCallback;
    public static LoginHelper loginHelper;

    /**
     * The listener is stored both here and in LoginHelper, because the not-initialised error paths
     * below use the copy kept here.
     */
    public static void init(Activity activity, LoginCallback loginCallback) {
        loginHelper = new LoginHelper(activity);
        loginHelper.setLoginListener(loginCallback);
        UfotoLoginManager.loginCallback = loginCallback;
        LogUtils.d("UfotoLogin", "init login manager");
    }

    /**
     * 设置FaceBook拉取头像尺寸
     */
    public static void setFaceBookImageSize(int width, int height) {
        FaceBookLogin.setImageSize(width, height);
    }

    public static void loginFaceBook(LoginAppFlag loginAppFlag) {
        if (loginHelper != null) {
            loginHelper.loginFaceBook(loginAppFlag);
        } else {
            loginCallback.loginFail(LoginCallback.ERROR_CODE_ILLEGAL_CALL, "not init");
        }
    }

    public static void loginGoogle(LoginAppFlag loginAppFlag) {
        if (loginHelper != null) {
            loginHelper.loginGoogle(loginAppFlag);
        } else {
            loginCallback.loginFail(LoginCallback.ERROR_CODE_ILLEGAL_CALL, "not init");
        }
    }

    /**
     * 用户退出登录后，在当前app删除用户数据
     */
    public static void logout(Activity activity) {
        LoginHelper.logout(activity);
        // Clears the local record even when LoginHelper.logout found no stored user and returned
        // early.
        LoginHelper.removeUserInfo(activity);

    }

    public static void clearUserInfo(Context context) {
        LoginHelper.removeUserInfo(context);
    }

    public static void removeToken(Context context){
        LoginHelper.removeToken(context);
    }

    /**
     * Must be called from the host activity's onActivityResult so provider login results reach the
     * helper.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginHelper != null) {
            loginHelper.OnActivityResult(requestCode, resultCode, data);
        }
    }

    public static UserInfo getUserInfoFromAsset(Context context) {
        return LoginHelper.getLocalUserInfo(context);
    }

    public static void setUseBetaHost(boolean useBeta) {
        LoginHelper.setUseBetaHost(useBeta);
    }

    public static void getUserInfoFromServer(Activity activity, GetUserInfoCallback callback) {
        LoginHelper.getUserInfoFromServer(activity, callback);
    }

    public static void getOtherUserInfo(Context context, String otherUid, String token, String country, GetUserInfoCallback callback) {
        LoginHelper.getOtherUserInfoFromServer(context, otherUid, token, country, callback);
    }

    /**
     * 活动在onDestroy的时候调用
     */
    public static void destroy() {
        // Only this class's reference is cleared. Later login calls then report not-initialised
        // until init runs again.
        loginHelper = null;
    }
}
