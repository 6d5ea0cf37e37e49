/*
 * Stand-in for Google sign-in (not the real Play services): 
 * whether the sign-in service can be used. The stand-in service is
 * part of the app, so it always can (0, success).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static final int SUCCESS = 0;
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
