/*
 * Groups the callback interfaces that the contest presenters call on their screens. Every view
 * extends IBaseView, and the data methods receive null, or 0 for the photo count, when a request
 * could not deliver.
 */
package com.melmemex.beautycontest.ui.view;

import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.v2model.infos.PersonalWorkInfo;

import java.util.List;

/**
 * What the contest's presenters hand back to their screens.
 */
public class PageViewInterface {

    public interface IBaseView {
        /** The server refused the login token (code 301). */
        void onTokenInvalid();
    }

    /**
     * On each start, HomePagePresenterImpl calls the campaign method and the ranking method once
     * each, in that order.
     */
    public interface IHomePageView extends IBaseView {
        /** The current campaign, or null when it could not be fetched. */
        void onCompaignInfoAttached(CampaignInfo ci);

        /** The campaign's ranking, or null when it could not be fetched. */
        void onRankListAttached(List<DetailWorkInfo> dwis);

        /** How many works the user has entered in the campaign. */
        void onUserPhotoCountAttached(int count);
    }

    public interface IVotePageView extends IBaseView {
        /** Works to vote on, or null when the request failed. */
        void onVoteListAttached(List<DetailWorkInfo> infos);
    }

    public interface IDetailPageView extends IBaseView {
        void reportInvalid(boolean success);
    }

    /**
     * The PersonalWorkInfo covers the one page that the presenter's page and size arguments asked
     * for.
     */
    public interface IPersonalWorkView extends IBaseView {
        /** One page of a user's works, or null when the request failed. */
        void onPersonalWorksAttached(PersonalWorkInfo info);
    }
}
