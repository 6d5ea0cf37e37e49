/*
 * Android permission name strings: two platform permissions and one permission scoped to this
 * package's C2D_MESSAGE name.
 */
package com.evvemex.facecam;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final java.lang.String C2D_MESSAGE = "com.evvemex.facecam.permission.C2D_MESSAGE";
        public static final java.lang.String INTERNET = "android.permission.INTERNET";
    }
}
