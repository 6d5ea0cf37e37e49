/*
 * Stand-in for Google sign-in (not the real Play services): 
 * the Google account a sign-in chose.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mGivenName;
    private final String mFamilyName;
    private final Uri mPhotoUrl;
    private final String mIdToken;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName,
                               String familyName, Uri photoUrl, String idToken) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public Account getAccount() {
        // With a null email, the Account constructor throws IllegalArgumentException here, while
        // the real getAccount returns null in that case.
        return new Account(mEmail, "com.google");
    }
}
