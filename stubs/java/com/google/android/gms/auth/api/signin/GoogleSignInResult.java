/*
 * Stand-in for Google sign-in (not the real Play services): 
 * the outcome of a sign-in: the chosen account, or none (status
 * 12501: the user closed the sign-in screen).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private final GoogleSignInAccount mAccount;
    private final int mStatusCode;

    public GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
        mAccount = account;
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
