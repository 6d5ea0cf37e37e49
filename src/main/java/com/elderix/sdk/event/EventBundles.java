/*
 * Handles both directions of an event. Producers build a Bundle whose "type" key holds an
 * EventDispatcher.EventType ordinal, alongside flat fields and an ad's identifying properties
 * serialized as a JSON string under "props". Consumers later rebuild a JSONObject from that string
 * and add the flat fields back on through trackingParams, which detailParams, videoParams and
 * videoDetailParams extend. Every JSON write goes through putValue, which ignores a null target
 * and logs instead of throwing, so one bad value never stops the others.
 */
package com.elderix.sdk.event;

import android.os.Bundle;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.TriggerThrottle.TriggerRequest;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Builds the dispatcher bundles and the event properties the tracker uploads: an ad's
 * properties, a trigger's ad event and a video view, and turns such bundles back into JSON.
 */
public class EventBundles {

    /**
     * These typed overloads limit callers to int, long and String values, and all three share
     * putValue's handling of null and errors.
     */
    public static void put(JSONObject props, RequestParam name, int value) {
        putValue(props, name, value);
    }

    public static void put(JSONObject props, RequestParam name, long value) {
        putValue(props, name, value);
    }

    public static void put(JSONObject props, RequestParam name, String value) {
        putValue(props, name, value);
    }

    private static void putValue(JSONObject props, RequestParam name, Object value) {
        if (props == null) {
            return;
        }
        // A failing put is logged and skipped; properties already written stay in the object.
        try {
            EventPayload.putRaw(props, name, value);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /** The properties that identify an ad in an event. */
    public static JSONObject toJson(Ad2 ad) {
        // The ad has no null check here, unlike the props object in putValue, so a null ad is not
        // accepted.
        JSONObject props = new JSONObject();
        putValue(props, RequestParam.CAMPAIGN_ID, ad.getCampaignId());
        putValue(props, RequestParam.AD_ID, ad.getId());
        putValue(props, RequestParam.CREATIVE_ID, ad.getCreativeId());
        putValue(props, RequestParam.PROVIDER_ID, ad.getProviderId());
        putValue(props, RequestParam.UNIT_ID, ad.getUnitId());
        return props;
    }

    /** A mediated ad's properties (it has no unit of its own). */
    public static JSONObject toJsonWithAdapterKey(Ad2 ad) {
        // Builds on toJson, so the result has the five base properties plus PKEY.
        JSONObject props = toJson(ad);
        putValue(props, RequestParam.PKEY, ad.getAdapterKey());
        return props;
    }

    /** A served ad's properties. */
    public static JSONObject toJsonWithItemId(Ad2 ad) {
        // Builds on toJson, so the result has the five base properties plus ITEM_ID, taken from
        // the profile id.
        JSONObject props = toJson(ad);
        putValue(props, RequestParam.ITEM_ID, ad.getProfileId());
        return props;
    }

    /** The ad event a trigger fired, with the response to run. */
    public static Bundle createTriggerBundle(TriggerRequest trigger, TriggerResponse response) {
        Bundle bundle = new Bundle();
        // Consumers read "type" first and use it as an index into EventType.values(), as the
        // handlers do, so it must be the ordinal of that same enum.
        bundle.putInt("type", EventDispatcher.EventType.AD_EVENT.ordinal());
        bundle.putInt("ad_event_type", trigger.trigger.ordinal());
        // The trigger's own id wins; otherwise the id comes from its campaign, and it is null when
        // the trigger has neither.
        bundle.putString("campaign_id", trigger.campaignId != null ? trigger.campaignId
                : trigger.campaign != null ? trigger.campaign.getCampaignId() : null);
        bundle.putString("placement", trigger.key);
        bundle.putString("tracking_source", trigger.actionKey);
        // Booleans travel as 1 or 0 ints.
        bundle.putInt("can_tracking", trigger.enabled ? 1 : 0);
        bundle.putParcelable("response", response);
        // Without a payload the "props" key is left out, and props() then starts from an empty
        // object.
        if (trigger.payload != null) {
            bundle.putString("props", trigger.payload.toString());
        }
        return bundle;
    }

    /** A video view report of an ad's playback. */
    public static Bundle build(String token, String placement, boolean impressionSent, Ad2 ad, int flag,
                               int position, int progress, int duration, long startTime, int viewableSlot,
                               int viewableCount, long endTime, long elapsedTime, int mode, long totalTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.VIDEO_VIEW.ordinal());
        bundle.putString("token", token);
        bundle.putString("placement", placement);
        bundle.putInt("engaged", impressionSent ? 1 : 0);
        bundle.putString("campaign_id", ad != null ? ad.getCampaignId() : null);
        // With a null ad, both campaign_id and props are null, and the consumer starts from an
        // empty object.
        bundle.putString("props", ad != null ? toJson(ad).toString() : null);
        bundle.putInt("flag", flag);
        bundle.putInt("position", position);
        // progress is stored under "percentage", which videoParams reads back as PERCENTAGE.
        bundle.putInt("percentage", progress);
        bundle.putInt("duration", duration);
        bundle.putLong("start_time", startTime);
        bundle.putInt("viewable_slot", viewableSlot);
        bundle.putInt("viewable_count", viewableCount);
        bundle.putLong("end_time", endTime);
        bundle.putLong("elapsed_time", elapsedTime);
        bundle.putInt("mode", mode);
        bundle.putLong("total_time", totalTime);
        return bundle;
    }

    /**
     * A missing or malformed "props" string gives an empty object, so the flat fields are still
     * tracked.
     */
    private static JSONObject props(Bundle data) {
        try {
            String props = data.getString("props");
            return props != null ? new JSONObject(props) : new JSONObject();
        } catch (Exception e) {
            Logger.logException(e);
            return new JSONObject();
        }
    }

    /** An ad event's tracked properties. */
    public static JSONObject trackingParams(Bundle data) {
        JSONObject json = props(data);
        putValue(json, RequestParam.CAMPAIGN_ID, data.getString("campaign_id"));
        putValue(json, RequestParam.PLACEMENT, data.getString("placement"));
        // createTriggerBundle sets no "token", so for trigger events getString returns null here.
        putValue(json, RequestParam.TOKEN, data.getString("token"));
        return json;
    }

    /** A bundle from a mediated network carries its own details. */
    public static boolean hasDetails(Bundle data) {
        // Only the presence of the key decides this, whatever value it holds.
        return data.containsKey("unit_id");
    }

    public static JSONObject detailParams(Bundle data) {
        JSONObject json = trackingParams(data);
        // -1 stands for a unit id that is absent from the bundle.
        putValue(json, RequestParam.UNIT_ID, data.getInt("unit_id", -1));
        return json;
    }

    public static JSONObject videoParams(Bundle data) {
        JSONObject json = trackingParams(data);
        // getInt and getLong return 0 for absent keys, so a bundle without video fields reports
        // zeros. The int "duration" goes to DURATION, while the long "total_time" goes to
        // AD_DURATION.
        putValue(json, RequestParam.DURATION, data.getInt("duration"));
        putValue(json, RequestParam.PERCENTAGE, data.getInt("percentage"));
        putValue(json, RequestParam.ENGAGED, data.getInt("engaged"));
        putValue(json, RequestParam.AD_ELAPSED_TIME, data.getLong("elapsed_time"));
        putValue(json, RequestParam.AD_DURATION, data.getLong("total_time"));
        return json;
    }

    public static JSONObject videoDetailParams(Bundle data) {
        JSONObject json = videoParams(data);
        putValue(json, RequestParam.UNIT_ID, data.getInt("unit_id", -1));
        return json;
    }
}
