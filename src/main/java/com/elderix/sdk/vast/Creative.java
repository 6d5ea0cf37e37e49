/*
 * Holds one ad creative, filled in through public fields and the add methods, and turns it into
 * nested JSON with toJson. The top-level object gets the ad system, title, id, redirect URL,
 * trackers grouped by event and extensions. A nested "creative" object gets the id, duration, skip
 * offset, media file assets and ad parameters. Any exception during the build is logged and null
 * is returned.
 */
package com.elderix.sdk.vast;

import com.elderix.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creative {

    public String id;
    public String creativeId;

    /**
     * Both percent skip offsets and percent progress offsets are scaled against this value.
     */
    public long duration;

    public boolean skippable;
    public boolean skipIsPercent;
    /**
     * Read as a percent of duration when skipIsPercent is set, otherwise used as is, and only
     * written out when skippable is true.
     */
    public long skipOffset;

    public String redirectUrl;

    public List<Tracker2> trackers;
    public List<JSONObject> extensions;
    public List<MediaFile> mediaFiles;
    public String adParameters;
    public String sourceName = null;
    public String adSystem;
    public String adTitle;

    public boolean flag = false;

    /**
     * The lists start empty, so the add methods and the loops in toJson never meet a null list; a
     * null adParameters leaves the key out.
     */
    public Creative() {
        this.trackers = new LinkedList<>();
        this.mediaFiles = new LinkedList<>();
        this.extensions = new LinkedList<>();
        this.adParameters = null;
    }




    public void addTracker(Tracker2 tracker) {
        this.trackers.add(tracker);
    }

    public void addExtension(JSONObject extension) {
        this.extensions.add(extension);
    }

    /**
     * Callers must handle a null result, since any exception thrown while building is caught
     * below.
     */
    public JSONObject toJson() {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();

            if (adSystem != null) {
                jObj.put("ad_system", adSystem);
            }
            if (adTitle != null) {
                jObj.put("ad_title", adTitle);
            }
            // Ad id
            if (id != null) {
                jObj.put("ad_id", id);
            }
            // Redirection URL
            if (redirectUrl != null) {
                jObj.put("redirect_url", redirectUrl);
            }
            // Trackers, grouped by event name
            JSONObject tObj = new JSONObject();
            for (Tracker2 ttt : this.trackers) {
                // The first tracker for an event creates its array and later ones append to it, so
                // several trackers for one event keep their insertion order.
                if (!tObj.has(ttt.event)) {
                    tObj.put(ttt.event, new JSONArray());
                }
                JSONArray tArray = tObj.getJSONArray(ttt.event);
                // Progress trackers become objects with a url and an offset, while every other
                // event stores just the url string.
                if (ttt.event.equals("progress")) {
                    JSONObject item = new JSONObject();
                    long offset = ttt.offset;
                    // Percent offsets are converted to an offset relative to the duration
                    if (ttt.isPercent) {
                        // The float product is truncated, so with duration 30 and a 25 percent
                        // offset, 7.5 becomes 7.
                        offset = (long) ((float) this.duration * ttt.offset / 100.0f);
                    }
                    item.put("url", ttt.url);
                    item.put("offset",offset);
                    tArray.put(item);
                } else {
                    tArray.put(ttt.url);
                }
            }
            // The trackers key is left out entirely when there are no trackers.
            if (this.trackers.size() > 0) {
                jObj.put("trackers", tObj);
            }
            // Trackers ends
            // Creative
            JSONObject cObj = new JSONObject();
            // The creativeId takes precedence, and the ad id is the fallback.
            if (this.creativeId != null) {
                cObj.put("id", this.creativeId);
            } else {
                cObj.put("id", this.id);
            }
            cObj.put("duration", this.duration);
            if (this.skippable) {
                long skipOffset = this.skipOffset;
                if (this.skipIsPercent) {
                    // A percent offset is scaled by duration into a local only, so repeated calls
                    // give the same result. With duration 30 and skipOffset 50, this gives 15.
                    skipOffset = (long) ((float) this.duration * this.skipOffset / 100.0f);
                }
                cObj.put("skip_offset", skipOffset);
            }
            // Media Files
            JSONArray mfArray = new JSONArray();
            for (MediaFile mf : this.mediaFiles) {
                JSONObject mfObj = new JSONObject();
                mfObj.put("type", mf.type);
                mfObj.put("bitrate", mf.bitrate);
                mfObj.put("width", mf.width);
                mfObj.put("height", mf.height);
                mfObj.put("url", mf.url);
                mfObj.put("api_framework", mf.apiFramework);
                mfArray.put(mfObj);
            }
            // The assets key is always written, as an empty array when there are no media files.
            cObj.put("assets", mfArray);
            // Extensions
            if (extensions.size() > 0) {
                JSONObject esObj = new JSONObject();
                JSONArray eArray = new JSONArray();
                for (JSONObject ee : this.extensions) {
                    eArray.put(ee);
                }
                // Extensions are wrapped under an "extension" array at the top level, not inside
                // the creative object.
                esObj.put("extension", eArray);
                jObj.put("extensions", esObj);
            }
            // Add Ad parameters
            if (adParameters != null) {
                cObj.put("ad_parameters", adParameters);
            }
            jObj.put("creative", cObj);
        } catch (Exception e) {
            Logger.logException(e);
            jObj = null;
        }
        return jObj;
    }
}
