/*
 * Holds one home button entry and fills its fields from a JSON object, setting each field only
 * when its key is present.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseButtonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An encapsulate of the home button info.
 */
public class HomeButtonInfo extends BaseButtonInfo{

    public HomeButtonInfo() {}

    protected HomeButtonInfo(JSONObject obj, String homeStatus) throws JSONException {
        super(obj);
        // Assigned after super(obj), so the caller's status wins over any home_status already read
        // from the JSON.
        mHomeStatus = homeStatus;
    }

    @Override
    protected void parseExtraFields() throws JSONException {
        if(obj.has("home_status"))
            mHomeStatus = obj.getString("home_status");
        if(obj.has("imageUrl"))
            mThumbUrl = obj.getString("imageUrl");
        if(obj.has("text"))
            mText = obj.getString("text");
        if(obj.has("type"))
            mType = obj.getString("type");
        if(obj.has("link"))
            mDestUrl = obj.getString("link");
    }
}
