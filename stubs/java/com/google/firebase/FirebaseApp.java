/*
 * Stand-in for Firebase's app object (not the real SDK): it keeps the application context the
 * Firebase stand-ins were started with.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new FirebaseApp(app != null ? app : context);
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
