/*
 * Stand-in for Google sign-in's client (not the real Play services): the stand-in sign-in screen
 * keeps no session on the device, so signing out has nothing to end and completes at once.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
