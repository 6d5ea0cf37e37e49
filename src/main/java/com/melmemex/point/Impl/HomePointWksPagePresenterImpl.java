/*
 * Fetches the user's personal point data and hands it to the view listener through onPointWork.
 * The listener gets the data object when the reply has code 200, and null otherwise. A missing
 * body, a non-200 code and a transport failure all give null, so the listener must treat null as
 * "no data". Unlike the spend and make presenters, this one does not check the reply for an
 * invalid token.
 */
package com.melmemex.point.Impl;

import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.resp.PointImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePointWksPagePresenterImpl{

    private PointPageViewInterface.IPersonalPointWork mPointWork = null;
    public HomePointWksPagePresenterImpl(PointPageViewInterface.IPersonalPointWork pointWork) {
        mPointWork = pointWork;
    }

    public void reportPersonalPointWork(String uid, String token) {
        Callback<PointImplResponse.PersonalPointInfoResponse> cb = new Callback<PointImplResponse.PersonalPointInfoResponse>() {
            @Override
            public void onResponse(Call<PointImplResponse.PersonalPointInfoResponse> call, Response<PointImplResponse.PersonalPointInfoResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().isConnectSuccessful()) {
                        // getData can itself be null even with code 200; it is passed on as is.
                        PersonalPointWork personalPointWork = response.body().getData();
                        if (mPointWork != null)
                            mPointWork.onPointWork(personalPointWork);
                    }else if (mPointWork != null)
                        mPointWork.onPointWork(null);
                }else if (mPointWork != null)
                    mPointWork.onPointWork(null);
            }

            @Override
            public void onFailure(Call<PointImplResponse.PersonalPointInfoResponse> call, Throwable t) {
                mPointWork.onPointWork(null);
            }
        };

        PointManager.getInstance().getPersonalPointInfo(uid, token, cb);
    }
}
