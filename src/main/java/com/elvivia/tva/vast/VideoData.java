/*
 * A flat, serializable view of one ad: its texts and action links, the chosen media file and
 * duration, every tracking URL, and the settings of an overlay if there is one; hasLinear and
 * hasNonLinear tell which parts are filled.
 */
package com.elvivia.tva.vast;

import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One playable ad, filled from a VAST inline ad by VASTParser.fillVideoDataFromVast and handed to
 * the SDK's screens (as a Serializable extra).
 */
public class VideoData implements Serializable {
    /**
     * An explicit id keeps serialized copies readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /** 1: the click opens in the in-app web view; 0: in the browser. */
    public int isWebview;
    public String adSystem;
    public String adTitle;
    public String description;
    public String actionName;
    public String actionUrl;
    public String thumbnailUrl;
    public String brandName;
    public String brandLogoUrl;
    public int sequence;

    public int playerType;
    public int deliveryType;
    public int mediaSource;
    public String mimeType;
    public int bitrate;
    public int videoWidth;
    public int videoHeight;
    public String videoUrl;
    /** seconds */
    public int duration;
    public boolean hasLinear;

    public List<String> errorEvents = new ArrayList<>();
    public List<String> impressionEvents = new ArrayList<>();
    /**
     * No initial list, so this may be null where the other event lists start empty.
     */
    public ArrayList<String> videoClickTracking;
    public String videoClickThrough;
    /**
     * Tracking URLs per playback event; each event may have several URLs.
     */
    public HashMap<TRACKING_EVENTS_TYPE, Vector<String>> timeTrackingEvents = new HashMap<>();

    public boolean hasNonLinear;
    public String nonLinearClickThrough;
    public String nonLinearClickTracking;
    public int nonLinearHeight;
    public int nonLinearWidth;
    public int nonLinearSource;
    /** 0 iframe, 1 html or static */
    public int nonLinearResourceType;
    public String nonLinearHtmlResource;
    public String nonLinearIframeResource;

    /** A creative with no sequence counts as the first. */
    public void setSequence(Integer sequence) {
        // Unboxing a null would throw, hence the check: null gives 0 and 2 stays 2.
        this.sequence = sequence == null ? 0 : sequence;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getBrandName() {
        return brandName;
    }

    /** The ad's picture: its thumbnail. */
    public String getIconUrl() {
        return thumbnailUrl;
    }
}
