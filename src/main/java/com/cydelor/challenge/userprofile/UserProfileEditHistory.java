/*
 * Holds one process-wide copy of the signed-in account, built lazily by getInstance and dropped by
 * destory. The profile steps read and change this copy in place through getEditUserInfo.
 * updateUserInfo re-clones it from UserManager, and the validity checks look only at this copy.
 */
package com.cydelor.challenge.userprofile;

import android.text.TextUtils;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/**
 * The profile being completed before one may like: a copy of the signed-in account that the gender
 * and head image steps fill in, and whether the server refused the head image.
 */
public class UserProfileEditHistory {

    private static UserProfileEditHistory sInstance;

    private UserInfo mEditUserInfo;
    private boolean mHeadImageIllegal = false;

    private UserProfileEditHistory() {
        // Seeds the copy at first use; it keeps that state until updateUserInfo runs again.
        updateUserInfo();
    }

    /**
     * synchronized keeps two first callers from each building an instance.
     */
    public static synchronized UserProfileEditHistory getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfileEditHistory();
        }
        return sInstance;
    }

    public static synchronized void destory() {
        // The next getInstance builds a fresh copy from whichever account is stored then.
        sInstance = null;
    }

    /** Starts the edit again from the signed-in account as it is now. */
    public void updateUserInfo() {
        UserInfo account = UserManager.getInstance().getMyAccount();
        // Without an account an empty UserInfo is used, so getEditUserInfo never answers null.
        mEditUserInfo = account != null ? account.clone() : new UserInfo();
    }

    public UserInfo getEditUserInfo() {
        return mEditUserInfo;
    }

    /** true when someone is signed in with a uid and a token. */
    public boolean checkUserLoginStatus() {
        UserInfo account = UserManager.getInstance().getMyAccount();
        return account != null && !TextUtils.isEmpty(account.uid) && !TextUtils.isEmpty(account.token);
    }

    /** Gender 1 (male) or 2 (female). */
    public boolean isGenderInfoValid() {
        return mEditUserInfo.gender == 1 || mEditUserInfo.gender == 2;
    }

    public boolean isHeadImageValid() {
        // Valid means the first head image entry is a non-empty string, whether it is a local path
        // or a URL.
        return !TextUtils.isEmpty(mEditUserInfo.getHeadImageUrl(0));
    }

    public boolean isHeadImageIllegal() {
        return mHeadImageIllegal;
    }

    public void setHeadImageIllegal(boolean illegal) {
        mHeadImageIllegal = illegal;
    }
}
