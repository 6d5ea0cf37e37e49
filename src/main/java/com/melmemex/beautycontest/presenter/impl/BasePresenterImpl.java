/*
 * Callbacks in subclasses first ask isViewGone, then read answers through body, which also routes
 * a refused token to the view.
 */
package com.melmemex.beautycontest.presenter.impl;

import android.app.Activity;

import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.resp.BaseResponse;

import retrofit2.Response;

/**
 * Shared part of the contest presenters: the screen they report to, and whether that screen is
 * still there to hear an answer.
 */
class BasePresenterImpl<V extends PageViewInterface.IBaseView> {
    protected V mView;
    protected Activity mActivity;
    protected boolean mDestroyed = false;

    BasePresenterImpl(V view) {
        mView = view;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void start() {
        // Clears the flag so that a presenter ended by onDestroy can be started again.
        mDestroyed = false;
    }

    public void onDestroy() {
        mDestroyed = true;
        mActivity = null;
    }

    protected boolean isViewGone() {
        // With no activity set, only the destroyed flag and a null view count as gone.
        return mDestroyed || mView == null || (mActivity != null && mActivity.isFinishing());
    }

    /**
     * The body of a successful answer, or null; a refused token is handed to the view.
     */
    protected <T extends BaseResponse<?>> T body(Response<T> response) {
        if (response == null || response.body() == null) {
            return null;
        }
        T body = response.body();
        // Checked before success, so a refused token reaches the view even when the answer reports
        // no success.
        if (body.isTokenInvalid()) {
            mView.onTokenInvalid();
            return null;
        }
        return body.isConnectSuccessful() ? body : null;
    }
}
