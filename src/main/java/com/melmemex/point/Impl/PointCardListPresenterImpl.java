/*
 * Loads the list of point cards and delivers it to the view listener through onCardList. The
 * listener gets the list only when the reply has code 200 and the list has at least one entry. An
 * empty list, a null list, a non-200 code, a missing body and a transport failure all give null.
 * The request sends no user id or token, and the reply is not checked for token expiry.
 */
package com.melmemex.point.Impl;

import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PointResourceInfo;
import com.melmemex.point.resp.PointImplResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointCardListPresenterImpl{

    private PointPageViewInterface.IPointCardList mWork;
    public PointCardListPresenterImpl(PointPageViewInterface.IPointCardList work) {
        mWork = work;
    }

    public void getPointCardList() {
        Callback<PointImplResponse.PointWorkListResponse> cb = new Callback<PointImplResponse.PointWorkListResponse>() {
            @Override
            public void onResponse(Call<PointImplResponse.PointWorkListResponse> call, Response<PointImplResponse.PointWorkListResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().isConnectSuccessful()) {
                        List<PointResourceInfo> cardList = response.body().getData();
                        // An empty list is mapped to null, so the listener has a single case for
                        // "nothing to show".
                        if (cardList != null && cardList.size() > 0) {
                            if (mWork != null)
                                mWork.onCardList(cardList);
                        } else if (mWork != null)
                            mWork.onCardList(null);
                    }else if (mWork != null)
                        mWork.onCardList(null);
                }else if (mWork != null)
                    mWork.onCardList(null);
            }

            @Override
            public void onFailure(Call<PointImplResponse.PointWorkListResponse> call, Throwable t) {
                if (mWork != null)
                   mWork.onCardList(null);
            }
        };

        PointManager.getInstance().getPointList(cb);
    }
}
