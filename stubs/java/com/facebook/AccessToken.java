/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * the token of the Facebook account signed in on this device. A device has no Facebook account unless
 * a test's own call to LoginManager.addAccountForTest puts one there; then logging in yields this
 * token.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Only replaces the static field, whereas the SDK also saves the token and tells its trackers.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
