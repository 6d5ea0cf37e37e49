/*
 * Stand-in for Google sign-in (not the real Play services): 
 * an OAuth scope the app asks for.
 */
package com.google.android.gms.common.api;

public class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    public String getScopeUri() {
        return mScopeUri;
    }
}
