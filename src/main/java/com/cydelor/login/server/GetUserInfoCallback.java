/*
 * Receives a fetched UserInfo, or a failure message with a status.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

public interface GetUserInfoCallback {
    void onSuccess(UserInfo userInfo);
    void onFail(String msg, int status);
}
