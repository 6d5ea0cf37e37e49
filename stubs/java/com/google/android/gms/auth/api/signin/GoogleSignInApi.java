/*
 * Stand-in for Google sign-in (not the real Play services): 
 * the sign-in screen and its result. A device has no Google account,
 * so the screen's result is "cancelled", unless a test's own call to addAccountForTest put one
 * there: then a sign-in screen that returned RESULT_OK chose that account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";

    private static GoogleSignInAccount sAccount;

    /** Test-only: this Google account is on the device (null: none is). */
    public static synchronized void addAccountForTest(GoogleSignInAccount account) {
        sAccount = account;
    }

    /**
     * Here the intent resolves only within this app's own package, while the real intent is
     * handled by Google Play services.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (client.getContext() != null) {
            intent.setPackage(client.getContext().getPackageName());
        }
        return intent;
    }

    /** The data a sign-in screen returns when the user picked the account on the device. */
    public static synchronized Intent resultOfChoosingAccount() {
        Intent data = new Intent();
        if (sAccount != null) {
            data.putExtra(EXTRA_ACCOUNT_ID, sAccount.getId());
        }
        return data;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        synchronized (GoogleSignInApi.class) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
            if (sAccount != null && id != null && id.equals(sAccount.getId())) {
                return new GoogleSignInResult(sAccount, 0);
            }
        }
        return new GoogleSignInResult(null, GoogleSignInResult.STATUS_SIGN_IN_CANCELLED);
    }
}
