/*
 * Stand-in for Firebase's instance id service (not the real SDK): a plain service whose
 * onTokenRefresh the app overrides; nothing refreshes tokens here.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
