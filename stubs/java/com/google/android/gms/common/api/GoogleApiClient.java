/*
 * Stand-in for Google sign-in (not the real Play services): 
 * the client of the sign-in API. It "connects" at once, since the
 * stand-in service runs in the app's own process.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private boolean mConnected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        mContext = context;
        mApis = apis;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    /**
     * Here this only resets the connected flag, while the real call also clears the default
     * account, so the next sign-in asks again.
     */
    public void clearDefaultAccountAndReconnect() {
        disconnect();
        connect();
    }

    public static class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new LinkedHashMap<>();

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mApis);
        }
    }
}
