/*
 * Holds one event: header fields fixed by the constructor, plus a props object that callers fill
 * through chained put calls; toJson then flattens both into a JSONObject. Header keys come from
 * PayloadKey names and prop keys from RequestParam names. The hasProps flag decides whether props
 * is written out: put calls and setProps set it, and toJson also sets it when audience tags exist.
 * toJson returns null if any JSON write fails.
 */
package com.elderix.sdk.event;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload {
    private String       deviceId;
    private int          version;
    private String       type;
    private int          netType;
    private EventCategory category;
    private boolean      hasProps;
    private long         time;
    private String       crystalId;
    private int          geoId;
    private List<String> audienceTags;
    private String       appVersion;
    private int          sdkVersion;
    private boolean      debug;
    private JSONObject   debugData;
    private String       idfa;
    private String       userGroup;

    private JSONObject   props;

    public EventPayload(String deviceId, int version, String tag, int netType, long time,
                        EventCategory category, String crystalId, int geoId, List<String> audienceTags,
                        String appVersion, int sdkVersion, boolean debug, JSONObject debugData,
                        String idfa, String userGroup) {
        this.deviceId = deviceId;
        this.version = version;
        this.type = tag;
        this.netType = netType;
        this.category = category;
        // Starts false so that an empty props object is left out of the output until something is
        // put into it.
        this.hasProps = false;
        this.crystalId = crystalId;
        this.time = time;
        this.geoId = geoId;
        this.audienceTags = audienceTags;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.debug = debug;
        this.debugData = debugData;
        this.idfa = idfa;
        this.userGroup = userGroup;
        // Starts as an empty object so the put methods can write without null checks;
        // setProps(null) returns to this same state.
        this.props = new JSONObject();
    }

    public JSONObject toJson() {
        JSONObject obj = null;

        try {
            obj = new JSONObject();
            obj.put(PayloadKey.keyName(PayloadKey.TYPE), this.type);
            obj.put(PayloadKey.keyName(PayloadKey.CAT), this.category);
            obj.put(PayloadKey.keyName(PayloadKey.VERSION), this.version);
            obj.put(PayloadKey.keyName(PayloadKey.TIME), this.time);
            obj.put(PayloadKey.keyName(PayloadKey.DEVICE_ID), this.deviceId);
            obj.put(PayloadKey.keyName(PayloadKey.NT), this.netType);
            obj.put(PayloadKey.keyName(PayloadKey.CRYSTAL_ID), this.crystalId);
            obj.put(PayloadKey.keyName(PayloadKey.APP_VERSION), this.appVersion);
            obj.put(PayloadKey.keyName(PayloadKey.SDK_VERSION), this.sdkVersion);
            obj.put(PayloadKey.keyName(PayloadKey.IDFA), this.idfa);
            obj.put(PayloadKey.keyName(PayloadKey.UG), this.userGroup);
            obj.put(PayloadKey.keyName(PayloadKey.GEO_ID), this.geoId);
            // Debug data is written only when the debug flag is on and the data is non-null.
            if (this.debug) {
                obj.put(PayloadKey.keyName(PayloadKey.DEBUG), this.debug);
                if (this.debugData != null) {
                    obj.put(PayloadKey.keyName(PayloadKey.DEBUG_DATA), this.debugData);
                }
            }
            // The dev env flag is sent as the number 1, and only while SdkConfig.developEnv is
            // true.
            if (SdkConfig.developEnv) {
                obj.put(PayloadKey.keyName(PayloadKey.DEV_ENV), 1);
            }

            // audienceTags must not be null. A null list throws NullPointerException here, which
            // the JSONException catch below does not handle. When tags exist, they are written
            // into this payload's own props, so calling toJson also changes props and hasProps.
            // Each later call overwrites the same key.
            if ((this.audienceTags.size() > 0)) {
                // A new object is made here if props is null.
                if (this.props == null) {
                    this.props = new JSONObject();
                }
                this.props.put(RequestParam.getParamName(RequestParam.AUDIENCE_TAGS), new JSONArray(this.audienceTags));
                this.hasProps = true;
            }

            if (this.hasProps) {
                obj.put(PayloadKey.keyName(PayloadKey.PROPS), this.props);
            }

        }
        catch (JSONException e) {
            // A failed write drops the partly built object, so callers get null rather than
            // incomplete output.
            obj = null;
        }

        return obj;
    }

    /**
     * Replaces props with the given object itself, without copying it, so later puts and audience
     * tags go into the caller's object. Passing null resets props to empty and clears hasProps.
     * The props key then drops out unless puts or tags follow.
     */
    public EventPayload setProps(JSONObject value) throws JSONException {
        if (value != null){
            this.props = value;
            this.hasProps = true;
        } else {
            this.props = new JSONObject();
            this.hasProps = false;
        }
        return this;
    }

    /**
     * Static helper that turns the RequestParam into its wire name and writes the value into the
     * given object; the put overloads all use it.
     */
    public static void putRaw(JSONObject obj, RequestParam name, Object value) throws JSONException {
        obj.put(RequestParam.getParamName(name), value);
    }

    /**
     * Each put overwrites any earlier value under the same name, marks props for output and
     * returns this for chaining.
     */
    public EventPayload put(RequestParam name, boolean value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }

    /**
     * org.json rejects NaN and infinite doubles with a JSONException.
     */
    public EventPayload put(RequestParam name, double value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(RequestParam name, int value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(RequestParam name, long value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }
    
    public EventPayload put(RequestParam name, String value) throws JSONException {
        // Empty strings are skipped and leave hasProps unchanged. For example, put(p, "") with no
        // other puts and no tags gives a payload with no props key.
        if (!StringUtils2.isEmpty(value)) {
            putRaw(this.props, name, value);
            this.hasProps = true;
        }
        return this;
    }

    public EventPayload put(RequestParam name, JSONObject value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(RequestParam name, JSONArray value) throws JSONException {
        putRaw(this.props, name, value);
        this.hasProps = true;
        return this;
    }

}
