/*
 * Maps a button's JSON object to public string fields and back; parseExtraFields and toJson use
 * the same keys, so an object written by toJson reads back with the same fields.
 */
package com.cydelor.service;

import org.json.JSONException;
import org.json.JSONObject;

/** A configurable button: its picture, text, type (1 open), home status id and link. */
public class BaseButtonInfo {
    public String mThumbUrl;
    public String mText;
    public String mType;
    public String mHomeStatus;
    public String mDestUrl;
    /**
     * Kept after parsing so that a subclass overriding parseExtraFields can read further keys from
     * it.
     */
    protected JSONObject obj;

    public BaseButtonInfo() {
    }

    protected BaseButtonInfo(JSONObject obj) throws JSONException {
        this.obj = obj;
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        parseExtraFields();
    }

    protected void parseExtraFields() throws JSONException {
        // An absent key leaves its field null; a present non-string value is converted to text by
        // getString.
        if (obj.has("home_status"))
            mHomeStatus = obj.getString("home_status");
        if (obj.has("imageUrl"))
            mThumbUrl = obj.getString("imageUrl");
        if (obj.has("text"))
            mText = obj.getString("text");
        if (obj.has("type"))
            mType = obj.getString("type");
        if (obj.has("link"))
            mDestUrl = obj.getString("link");
    }

    /** The fields under the names parseExtraFields reads. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so unset fields are left out and are null again after reading
        // back.
        json.putOpt("home_status", mHomeStatus);
        json.putOpt("imageUrl", mThumbUrl);
        json.putOpt("text", mText);
        json.putOpt("type", mType);
        json.putOpt("link", mDestUrl);
        return json;
    }
}
