/*
 * Feeds the vote screen. Each getVoteWorkList call asks the server for the next page of ten works
 * from the campaign and hands the list to the view, or null on failure. addLike sends one vote for
 * one work and reports nothing back to the view. The page counter is the only state, and every
 * call on this presenter shares it.
 */
package com.melmemex.beautycontest.presenter.impl;

import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vote screen: fetches a deck of random works of the campaign and sends the votes.
 */
public class VotePagePresenterImpl extends BasePresenterImpl<PageViewInterface.IVotePageView> {
    public static final int VOTE_LIST_SIZE = 10;
    /**
     * Starts at 0 and is raised before each request, so the first deck is page 1 and the second is
     * page 2; nothing here resets it.
     */
    private int mPage = 0;

    public VotePagePresenterImpl(PageViewInterface.IVotePageView view) {
        super(view);
    }

    /**
     * Each call asks for the next deck (campaign 1 when none is known).
     */
    public void getVoteWorkList(CampaignInfo ci) {
        int acId = ci == null ? 1 : ci.getId();
        mPage++;
        ApiManagerV2.getInstance().getVoteWorkList(acId, VOTE_LIST_SIZE, mPage, new Callback<ImplResponse.VoteWorkResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.VoteWorkResponse> call, Response<ImplResponse.VoteWorkResponse> response) {
                if (isViewGone()) return;
                ImplResponse.VoteWorkResponse body = body(response);
                mView.onVoteListAttached(body == null ? null : body.getData());
            }

            @Override
            public void onFailure(Call<ImplResponse.VoteWorkResponse> call, Throwable t) {
                if (isViewGone()) return;
                mView.onVoteListAttached(null);
            }
        });
    }

    /**
     * Sends one vote (type is ApiManagerV2.TYPE.ADDLIKE or ADDUNLIKE's value) for a work.
     */
    public void addLike(CampaignInfo ci, DetailWorkInfo info, int type) {
        // With no campaign, the work's own campaign id is used, so info must not be null.
        int acId = ci == null ? info.getAcId() : ci.getId();
        ApiManagerV2.getInstance().addLike(acId, info.getPid(), type, new Callback<ImplResponse.StringResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.StringResponse> call, Response<ImplResponse.StringResponse> response) {
                if (isViewGone()) return;
                // The reply goes only through body(...), and nothing reaches the view. A failed
                // request ends without any effect.
                body(response);
            }

            @Override
            public void onFailure(Call<ImplResponse.StringResponse> call, Throwable t) {
            }
        });
    }
}
