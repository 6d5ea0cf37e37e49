/*
 * Stand-in for Firebase instance ids (not the real SDK): the token is made on this device once
 * (a random id) and kept for the process; no server registers it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;
    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        // Never null, unlike the real getToken before a token exists.
        return mToken;
    }
}
