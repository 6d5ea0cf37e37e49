/*
 * Stand-in for Google sign-in (not the real Play services): 
 * one API a GoogleApiClient can be built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
