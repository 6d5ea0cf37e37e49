/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * the graph requests the app makes about the signed-in user ("me" and its likes). They are answered
 * from the account put on this device with LoginManager.addAccountForTest; another token gets an
 * error answer and a null object.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, Callback callback) {
        mAccessToken = accessToken;
        mPath = path;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    /** Answers the request (on the calling thread) and hands the answer to its callback. */
    GraphResponse executeAndWait() {
        GraphResponse response = answer();
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    private GraphResponse answer() {
        JSONObject me = LoginManager.accountData(mAccessToken);
        if (me == null) {
            return new GraphResponse(null, "Invalid OAuth access token");
        }
        try {
            if ("/me".equals(mPath)) {
                return new GraphResponse(new JSONObject(me.toString()), null);
            }
            if (mPath.equals("/" + me.optString("id") + "/likes")) {
                JSONArray likes = me.optJSONArray("likes");
                return new GraphResponse(new JSONObject().put("data", likes == null ? new JSONArray() : likes), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(null, "Unknown path components: " + mPath);
    }
}
