/*
 * Static helpers the interstitial activity calls at each stage. hasAd reads the launch bundle; the
 * three list outcomes each log and close the activity; onAssetsReady stores the campaign and
 * announces it through the event dispatcher. No state is kept here.
 */
package com.elderix.sdk.util;

import android.app.Activity;
import android.os.Bundle;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.playback.EventDispatcher;

/**
 * The steps of the interstitial activity's flow: whether it was started for a placement whose ad
 * still has to come (then it waits for the ad list), how the waiting ends, and what a campaign
 * that became ready tells the SDK.
 */
public class AdFlow {
    public static final String KEY_PROFILE = "PROFILE";
    public static final String KEY_PLACEMENT = "PLACEMENT";

    /** Started for a placement without the ad itself: the activity waits for the ad list. */
    public static boolean hasAd(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_PLACEMENT) && !bundle.containsKey(KEY_PROFILE);
    }

    /** The ad list came: the waiting screen closes, the app shows the ad again when it asks. */
    public static void onAdListComplete(Activity activity) {
        Logger.debug("ad list complete");
        activity.finish();
    }

    public static void onNetworkError(Activity activity) {
        // Failures close the waiting screen just as success does, only logged as warnings.
        Logger.warn("ad list: network error");
        activity.finish();
    }

    public static void onError(Activity activity) {
        Logger.warn("ad list: error");
        activity.finish();
    }

    /** A campaign's files are ready: it becomes the pending ad and its assets count as ready. */
    public static void onAssetsReady(AdContext settings, EventDispatcher dispatcher, Ad2 ad) {
        // Stored before the event goes out, so a listener reacting to it already finds the pending
        // ad.
        settings.setPendingAd(ad);
        Bundle bundle = new Bundle();
        // The event type travels as the enum's ordinal, so reordering EventType changes the number
        // that listeners receive.
        bundle.putInt("type", EventDispatcher.EventType.DATA_ASSET_READY.ordinal());
        bundle.putString("campaign_id", ad.getCampaignId());
        dispatcher.dispatch(bundle);
    }
}
