/*
 * Stand-in for Google sign-in (not the real Play services): 
 * what a sign-in asks for (scopes, e-mail, id, profile).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike Play services, which keeps scopes in a set and adds the email, id and profile scopes when
 * those are requested, this stub keeps repeats, and getScopes gives only scopes passed to
 * requestScopes.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), false, true, true);

    private final List<Scope> mScopes;
    private final boolean mEmail;
    private final boolean mId;
    private final boolean mProfile;

    private GoogleSignInOptions(List<Scope> scopes, boolean email, boolean id, boolean profile) {
        mScopes = scopes;
        mEmail = email;
        mId = id;
        mProfile = profile;
    }

    public List<Scope> getScopes() {
        return mScopes;
    }

    public static final class Builder {
        private final List<Scope> mScopes;
        private boolean mEmail;
        private boolean mId;
        private boolean mProfile;

        public Builder(GoogleSignInOptions options) {
            mScopes = new ArrayList<>(options.mScopes);
            mEmail = options.mEmail;
            mId = options.mId;
            mProfile = options.mProfile;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public Builder requestId() {
            mId = true;
            return this;
        }

        public Builder requestProfile() {
            mProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mEmail, mId, mProfile);
        }
    }
}
