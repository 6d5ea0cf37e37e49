/*
 * Sends a request to spend points and turns the reply into exactly one callback on the view
 * listener. A token-invalid reply calls onTokenInvalid, a reply with code 200 calls
 * onResult(true), and every other case calls onResult(false), including a non-200 code, a missing
 * body or a transport failure. The token check runs before the success check, so a 301 reply never
 * reaches onResult.
 */
package com.melmemex.point.Impl;

import android.util.Log;

import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.resp.PointImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardItemExchangePresenterImpl extends BasePointPesenterImpl{

    /**
     * May be null, so every callback path checks it before use.
     */
    private PointPageViewInterface.ExchangePointResponse mResponse = null;
    public CardItemExchangePresenterImpl(PointPageViewInterface.ExchangePointResponse response) {
        mResponse = response;
    }

    public void consumePointResponse(String uid, String token, int integralNum) {
        Callback<PointImplResponse.ConsumPointResponse> cb = new Callback<PointImplResponse.ConsumPointResponse>() {
            @Override
            public void onResponse(Call<PointImplResponse.ConsumPointResponse> call, Response<PointImplResponse.ConsumPointResponse> response) {
                if (response != null && response.body() != null) {
                    if (isTokenInvalid(response.body())) {
                        if (mResponse != null)
                            mResponse.onTokenInvalid();
                    } else if (response.body().isConnectSuccessful()) {
                        Log.e("xuuwj", "mess:" + response.body().getMessage());
                        if (mResponse != null)
                            mResponse.onResult(true);
                    }else {
                        if (mResponse != null)
                            mResponse.onResult(false);
                    }
                } else {
                    if (mResponse != null)
                        mResponse.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<PointImplResponse.ConsumPointResponse> call, Throwable t) {
                if (mResponse != null)
                    mResponse.onResult(false);
            }
        };

        // The outcome reaches the listener only through cb; this method returns nothing.
        PointManager.getInstance().ConsumPointWork(uid, token, integralNum, cb);
    }
}
