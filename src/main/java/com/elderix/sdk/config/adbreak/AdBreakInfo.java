/*
 * Parses a placement's ad-break section once in fromJson into three parts. The first is a Schedule
 * of CEAdBreak objects. The second is a Break that keeps the raw array so it can be echoed back as
 * a JSON string. The third is a map of cues keyed by media type. A null section leaves getSchedule
 * and getBreak returning null and holds no cues. A present section always gets a non-null Schedule
 * and Break, even when its arrays are missing.
 */
package com.elderix.sdk.config.adbreak;

import com.elderix.sdk.config.cue.AdCue;
import com.elderix.sdk.model.format.MediaType2;
import com.torrobex.sdk.CEAdBreak;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A placement's ad-break plan from the serving config: the breaks scheduled in its content, the
 * break in force, and the cue each media type follows.
 */
public class AdBreakInfo {
    private Schedule schedule;
    private Break adBreak;
    private final HashMap<MediaType2, AdCue> cues = new HashMap<>();

    public static AdBreakInfo fromJson(JSONObject json) {
        AdBreakInfo info = new AdBreakInfo();
        if (json != null) {
            info.schedule = new Schedule(json.optJSONArray("schedule"));
            info.adBreak = new Break(json.optJSONArray("break"));
            JSONObject cues = json.optJSONObject("cues");
            if (cues != null) {
                for (MediaType2 type : MediaType2.values()) {
                    // Cue keys are the enum names in lower case, and Locale.ROOT keeps that
                    // lower-casing independent of the device locale. Only media types whose key is
                    // present get an entry, so findCue returns null for the others rather than a
                    // default cue.
                    if (cues.has(type.name().toLowerCase(Locale.ROOT))) {
                        // optJSONObject gives null when the key holds something other than an
                        // object; AdCue.fromJson then builds a NONE cue with delay -1.
                        info.cues.put(type, AdCue.fromJson(cues.optJSONObject(type.name().toLowerCase(Locale.ROOT))));
                    }
                }
            }
        }
        return info;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public Break getBreak() {
        return adBreak;
    }

    public AdCue findCue(MediaType2 type) {
        return cues.get(type);
    }

    /**
     * Behaves the same as findCue: both return null for a type that has no cue.
     */
    public AdCue getCue(MediaType2 type) {
        return findCue(type);
    }

    /** The breaks as the app's in-stream ads see them. */
    public static class Schedule {
        private final List<CEAdBreak> adBreaks = new ArrayList<>();

        Schedule(JSONArray array) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        CEAdBreak adBreak = new CEAdBreak();
                        // Missing fields fall back to type SINGLE_AD, max_ad 0, duration 0 and
                        // CEAdBreak.UNDEFINED for the non-skippable period.
                        adBreak.setType(item.optInt("type", CEAdBreak.SINGLE_AD));
                        adBreak.setMaxAd(item.optInt("max_ad", 0));
                        adBreak.setDuration(item.optLong("duration", 0L));
                        adBreak.setNonSkippablePeriod(item.optLong("non_skippable", CEAdBreak.UNDEFINED));
                        adBreaks.add(adBreak);
                    }
                }
            }
        }

        public List<CEAdBreak> getAdBreaks() {
            // Returns the list itself, so a caller's changes show up in this schedule.
            return adBreaks;
        }
    }

    /** The break in force, reported back with ad requests as JSON. */
    public static class Break {
        private final JSONArray json;

        Break(JSONArray json) {
            // A missing array becomes an empty one, so toJson yields "[]" rather than failing.
            this.json = json != null ? json : new JSONArray();
        }

        public String toJson() {
            return json.toString();
        }
    }
}
