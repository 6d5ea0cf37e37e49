/*
 * Returns the signed-in account by asking the login library to read it again on every call; a null
 * result means nobody is signed in.
 */
package com.melmemex.login;

import android.content.Context;

import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;

/**
 * The app's view of who is signed in: the account the login screen stored on this device, or null
 * when nobody is signed in.
 */
public class LoginManager {

    /**
     * Created eagerly with the class, so getIntance needs no locking.
     */
    private static final LoginManager sInstance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getIntance() {
        return sInstance;
    }

    public UserInfo getUserInfo(Context context) {
        return UfotoLoginManager.getUserInfoFromAsset(context);
    }
}
