/*
 * Stand-in for the Facebook SDK (not the real SDK): 
 * Facebook sign-in on a device. A device has no Facebook account,
 * so a sign-in ends as the real dialog ends when the user closes it: onCancel. Only a test's own
 * call to addAccountForTest puts an account on the device; a sign-in then succeeds with that
 * account's token and profile, and the graph requests answer its data. Outcomes are delivered
 * later on the main thread, as after the real dialog.
 */
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    /** the Facebook account on this device: its "me" data (with "id", "name", ...), or null */
    private static JSONObject sAccount;
    private static String sAccountToken;

    /** the manager of the screen that signs in now: it gets the outcome, as its activity would */
    private CallbackManager.Callbacks mCurrentManager;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** Test-only: a Facebook account with this "me" data is on the device (null: none is). */
    public static synchronized void addAccountForTest(JSONObject me) {
        sAccount = me;
        sAccountToken = me == null ? null : "token-" + me.optString("id");
    }

    /** The "me" data of the account that this token belongs to, or null. */
    public static synchronized JSONObject accountData(AccessToken token) {
        if (sAccount == null || token == null || !sAccountToken.equals(token.getToken())) {
            return null;
        }
        return sAccount;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof CallbackManager.Callbacks) {
            CallbackManager.Callbacks callbacks = (CallbackManager.Callbacks) callbackManager;
            callbacks.callbacks.add(callback);
            // Only the last-registered manager is kept, so an earlier manager's callbacks hear no
            // later sign-in; the SDK routes each outcome by activity result.
            mCurrentManager = callbacks;
        }
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result;
        synchronized (LoginManager.class) {
            if (sAccount == null) {
                result = null;
            } else {
                String id = sAccount.optString("id");
                AccessToken.setCurrentAccessToken(new AccessToken(sAccountToken, id));
                String picture = sAccount.optString("picture_url", null);
                ProfileTracker.changeCurrentProfile(new Profile(id, sAccount.optString("name"),
                        picture == null ? null : Uri.parse(picture)));
                // Every requested permission counts as granted here; the SDK reports what the user
                // granted and declined.
                result = new LoginResult(AccessToken.getCurrentAccessToken(), new LinkedHashSet<>(permissions));
            }
        }
        final List<FacebookCallback<?>> waiting = new ArrayList<>();
        if (mCurrentManager != null) {
            waiting.addAll(mCurrentManager.callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<?> callback : waiting) {
                    if (result == null) {
                        callback.onCancel();
                    } else {
                        ((FacebookCallback<LoginResult>) callback).onSuccess(result);
                    }
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        ProfileTracker.changeCurrentProfile(null);
    }
}
