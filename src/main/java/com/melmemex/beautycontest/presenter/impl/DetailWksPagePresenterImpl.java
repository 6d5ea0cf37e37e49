/*
 * Both calls go through ApiManagerV2 and drop any answer that arrives after the screen is gone.
 */
package com.melmemex.beautycontest.presenter.impl;

import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A work's details: reports a work as inappropriate, deletes one's own work.
 */
public class DetailWksPagePresenterImpl extends BasePresenterImpl<PageViewInterface.IDetailPageView> {

    public DetailWksPagePresenterImpl(PageViewInterface.IDetailPageView view) {
        super(view);
    }

    public void reportInvalid(int reportType, int pid, String detail) {
        ApiManagerV2.getInstance().reportInvalid(reportType, pid, detail, new Callback<ImplResponse.StringResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.StringResponse> call, Response<ImplResponse.StringResponse> response) {
                if (isViewGone()) return;
                // True only for a successful body; a refused token first calls onTokenInvalid and
                // then reports false.
                mView.reportInvalid(body(response) != null);
            }

            @Override
            public void onFailure(Call<ImplResponse.StringResponse> call, Throwable t) {
                if (isViewGone()) return;
                // A network failure is reported as false, the same as a refused answer.
                mView.reportInvalid(false);
            }
        });
    }

    /**
     * The screen drops the work at once; only a refused token comes back to it.
     */
    public void deleteWork(int pid, int acId, String uid, String token) {
        ApiManagerV2.getInstance().deleteWork(pid, acId, uid, token, new Callback<ImplResponse.StringResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.StringResponse> call, Response<ImplResponse.StringResponse> response) {
                if (isViewGone()) return;
                // body is called here only for its token check; success and failure leave the
                // screen as it is.
                body(response);
            }

            // Failures are not reported, since the screen has already dropped the work.
            @Override
            public void onFailure(Call<ImplResponse.StringResponse> call, Throwable t) {
            }
        });
    }
}
