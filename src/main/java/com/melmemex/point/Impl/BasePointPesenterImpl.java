/*
 * Gives point presenters one shared check for whether a server reply carries the token-invalid
 * code, and logs the result in debug builds.
 */
package com.melmemex.point.Impl;

import android.util.Log;

import com.melmemex.beautycontest.Config;
import com.melmemex.point.resp.PointBaseResponse;

public class BasePointPesenterImpl {

    public boolean isTokenInvalid(PointBaseResponse baseResponse) {
        boolean isTokenInvalid = baseResponse.isTokenInvalid();
        if (Config.DEBUG)
            Log.e("xuan", "isTokenInvalid = " + isTokenInvalid);
        return isTokenInvalid;
    }
}
