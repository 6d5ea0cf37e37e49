/*
 * Handles Firebase token refresh callbacks. It caches the newest non-empty token in a static field
 * and reports the token to the chat server for the logged-in user. The request is signed from the
 * endpoint path and the user's session token, and its result is only logged, never retried.
 */
package com.cydelor.common.push.pushCore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.im.server.MessageRetrofitManager;
import com.cydelor.common.push.im.server.UserAPIService;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FireBasePushInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "ufotoPush";
    /**
     * Static, so it is shared across the process. It starts empty and is replaced only by a
     * non-empty token that differs from the cached one.
     */
    public static String firebaseToken = "";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d(TAG, "Refreshed token: " + refreshedToken);
        // The server call below runs whether or not this check passed, including when the
        // refreshed token is empty.
        if (!StringUtils.isEmpty(refreshedToken) && !firebaseToken.equals(refreshedToken)) {
            firebaseToken = refreshedToken;
        }
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * 联网刷新token
     *
     * @param token                                    The new token.
     */
    private void sendRegistrationToServer(String token) {
        UserInfo user = UfotoLoginManager.getUserInfoFromAsset(getApplicationContext());
        // Without a stored user, uid or session token, nothing is sent and the refresh is not
        // queued for later.
        if (user == null || StringUtils.isEmpty(user.uid) || StringUtils.isEmpty(user.token)) {
            return;
        }
        // The signature is computed from this path string together with the user's session token.
        String path = "/chatApi/refreshChatToken";
        UserAPIService service = MessageRetrofitManager.getInstance().create(UserAPIService.class);
        Call<UserBaseModel<String>> call = service.refreshToken
                (user.uid,
                        token,
                        RetrofitManager.sign(path, user.token)
                );
        // enqueue runs the request asynchronously. The callbacks only write log lines.
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                // A null response or body counts as failure, code 200 counts as success, and any
                // other code counts as failure.
                if (response == null || null == response.body()) {
                    LogUtils.d("message", "refresh token fail");
                    return;
                }
                UserBaseModel<String> data = response.body();
                if (data.code == 200) {
                    LogUtils.d("message", "refresh token success");
                } else {
                    LogUtils.d("message", "refresh token fail");
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.d("message", "refresh token fail");
            }
        });
    }
}
