/*
 * Reports a finished reward order to the server and passes the outcome, tagged with its order id,
 * to the view listener. A reply with code 301 goes to onTokenInvalid. Any other reply with a body
 * goes to onResult, where success means code 200 and the raw server code is the error code. A
 * missing body or a transport failure gives onResult(false, orderId, -1), so -1 marks "no server
 * answer".
 */
package com.melmemex.point.Impl;

import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.resp.PointImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MakePointPesenterImpl extends BasePointPesenterImpl {

    private PointPageViewInterface.MakePointResponse mMakeResponse;

    public MakePointPesenterImpl(PointPageViewInterface.MakePointResponse response) {
        mMakeResponse = response;
    }

    /**
     * orderId is final so the anonymous callback can hand it back, which lets the caller match
     * each reply to its order.
     */
    public void makePoint(final String orderId, String uid, String token) {
        Callback<PointImplResponse.ConsumPointResponse> cb = new Callback<PointImplResponse.ConsumPointResponse>() {
            @Override
            public void onResponse(Call<PointImplResponse.ConsumPointResponse> call, Response<PointImplResponse.ConsumPointResponse> response) {
                if (response != null && response.body() != null) {
                    if (isTokenInvalid(response.body())) {
                        if (mMakeResponse != null)
                            mMakeResponse.onTokenInvalid();
                    } else if (mMakeResponse != null) {
                        mMakeResponse.onResult(response.body().isConnectSuccessful(), orderId
                                , response.body().getErrorCode());
                    }
                } else {
                    if (mMakeResponse != null)
                        mMakeResponse.onResult(false, orderId, -1);
                }
            }

            @Override
            public void onFailure(Call<PointImplResponse.ConsumPointResponse> call, Throwable t) {
                if (mMakeResponse != null)
                    mMakeResponse.onResult(false, orderId, -1);
            }
        };

        PointManager.getInstance().MakePointInvaild(orderId, uid, token, cb);
    }
}
