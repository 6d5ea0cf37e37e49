/*
 * Drives the contest home with two chained requests: start() fetches the current campaign, hands
 * it to the view, and only after that asks for the campaign's ranking. Every callback first checks
 * isViewGone() and stops if it reports true, so nothing reaches a screen that is gone. Each path
 * through start() ends in one onCompaignInfoAttached and one onRankListAttached, and null stands
 * for any failure. getUserPhotoCount is independent, and the screen calls it with the campaign it
 * already holds.
 */
package com.melmemex.beautycontest.presenter.impl;

import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;
import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The contest home: fetches the current campaign, then its ranking, and counts a user's works.
 */
public class HomePagePresenterImpl extends BasePresenterImpl<PageViewInterface.IHomePageView> {
    /**
     * The ranking is requested as page 1 with this many works, so only the first 20 ranked works
     * are shown.
     */
    public static final int RANK_LIST_SIZE = 20;

    public HomePagePresenterImpl(PageViewInterface.IHomePageView view) {
        super(view);
    }

    @Override
    public void start() {
        super.start();
        ApiManagerV2.getInstance().getCampaignInformation(new Callback<ImplResponse.CampaignResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.CampaignResponse> call, Response<ImplResponse.CampaignResponse> response) {
                if (isViewGone()) return;
                ImplResponse.CampaignResponse body = body(response);
                // A failed reply and an empty body both become a null campaign, and the view and
                // getRankList treat the two cases alike.
                CampaignInfo ci = body == null ? null : body.getData();
                mView.onCompaignInfoAttached(ci);
                // This runs even when ci is null, so the view is still told that the ranking is
                // missing.
                getRankList(ci);
            }

            @Override
            public void onFailure(Call<ImplResponse.CampaignResponse> call, Throwable t) {
                if (isViewGone()) return;
                // getRankList is never reached on a network failure, so the view is told about
                // both missing parts here.
                mView.onCompaignInfoAttached(null);
                mView.onRankListAttached(null);
            }
        });
    }

    private void getRankList(CampaignInfo ci) {
        // Without a campaign there is no id to ask for, so no request is made and the view gets a
        // null ranking.
        if (ci == null) {
            mView.onRankListAttached(null);
            return;
        }
        ApiManagerV2.getInstance().getRankListWork(ci.getId(), 1, RANK_LIST_SIZE, new Callback<ImplResponse.RankListResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.RankListResponse> call, Response<ImplResponse.RankListResponse> response) {
                if (isViewGone()) return;
                ImplResponse.RankListResponse body = body(response);
                mView.onRankListAttached(body == null ? null : body.getData());
            }

            @Override
            public void onFailure(Call<ImplResponse.RankListResponse> call, Throwable t) {
                if (isViewGone()) return;
                mView.onRankListAttached(null);
            }
        });
    }

    /**
     * Counts the user's works in the campaign (campaign 1 when none is known); no user counts 0.
     */
    public void getUserPhotoCount(CampaignInfo ci, UserInfo userInfo) {
        if (userInfo == null) {
            mView.onUserPhotoCountAttached(0);
            return;
        }
        int acId = ci == null ? 1 : ci.getId();
        ApiManagerV2.getInstance().getUserPhotoCount(userInfo.uid, acId, new Callback<ImplResponse.IntegerResponse>() {
            @Override
            public void onResponse(Call<ImplResponse.IntegerResponse> call, Response<ImplResponse.IntegerResponse> response) {
                if (isViewGone()) return;
                ImplResponse.IntegerResponse body = body(response);
                Integer count = body == null ? null : body.getData();
                // A missing body or a null count is shown as 0, and so is a failure below, so the
                // view always gets a plain number.
                mView.onUserPhotoCountAttached(count == null ? 0 : count);
            }

            @Override
            public void onFailure(Call<ImplResponse.IntegerResponse> call, Throwable t) {
                if (isViewGone()) return;
                mView.onUserPhotoCountAttached(0);
            }
        });
    }
}
