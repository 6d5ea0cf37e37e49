/*
 * Loads one page of a user's works and passes it to the view, or null on failure or an empty body.
 * Both request forms share one callback, so the view handles the result the same way either way.
 */
package com.melmemex.beautycontest.presenter.impl;

import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's works page by page: one's own with the login token, another's without.
 */
public class PersonalWorkPresenterImpl extends BasePresenterImpl<PageViewInterface.IPersonalWorkView> {

    public PersonalWorkPresenterImpl(PageViewInterface.IPersonalWorkView view) {
        super(view);
    }

    /**
     * page and pageSize are passed through unchanged, so the caller keeps track of which page
     * comes next.
     */
    public void getPersonalWorkList(int page, int pageSize, String uid, String token) {
        Callback<ImplResponse.PersonalWorkResponse> cb = new Callback<ImplResponse.PersonalWorkResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.PersonalWorkResponse> call, Response<ImplResponse.PersonalWorkResponse> response) {
                if (isViewGone()) return;
                ImplResponse.PersonalWorkResponse body = body(response);
                mView.onPersonalWorksAttached(body == null ? null : body.getData());
            }

            @Override
            public void onFailure(Call<ImplResponse.PersonalWorkResponse> call, Throwable t) {
                if (isViewGone()) return;
                mView.onPersonalWorksAttached(null);
            }
        };
        // Only a null token selects the request without a token; any other value is sent with the
        // request.
        if (token == null) {
            ApiManagerV2.getInstance().getPersonalWorkList(page, pageSize, uid, cb);
        } else {
            ApiManagerV2.getInstance().getPersonalWorkList(page, pageSize, uid, token, cb);
        }
    }
}
