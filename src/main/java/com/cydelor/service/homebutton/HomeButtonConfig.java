/*
 * Parses the skin config response into home button entries for the three ids 992, 999 and 991.
 * parseResult turns a "SUCCESS" status into resultCode 0 and builds one entry per id, and getInfo
 * parses on demand and returns copies of those entries.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the config of skin.
 */
public class HomeButtonConfig extends BaseResponse {

    private static final String TAG="HomeButtonConfig";
    private List<HomeButtonInfo> mList = new ArrayList<HomeButtonInfo>();

    private static final String STATUS_SUCCESS = "SUCCESS";

    /**
     * The order here sets the order of the parsed entries, and each id must be present under the
     * response's data object.
     */
    private String[] mStatusGoup = {
            HomeButtonService.HOME_CONFIG_MAIN_BACKGROUD,
            HomeButtonService.HOME_CONFIG_CHALLENGE_ENTRY,
            HomeButtonService.HOME_CONFIG_SOCIAL_ENTRY,
    };

    protected HomeButtonConfig(String body) {
        super(body);
    }

    /**
     * Returns null rather than an empty array when nothing was parsed.
     */
    public HomeButtonInfo[] getInfo() {
        parseResult();
        HomeButtonInfo[] info = null;
        if(mList != null && mList.size() > 0) {
            info = new HomeButtonInfo[mList.size()];
            for(int i = 0; i < mList.size(); i++) {
                info[i] = new HomeButtonInfo();
                info[i].mThumbUrl = mList.get(i).mThumbUrl;
                info[i].mText = mList.get(i).mText;
                info[i].mType= mList.get(i).mType;
                info[i].mHomeStatus= mList.get(i).mHomeStatus;
                info[i].mDestUrl= mList.get(i).mDestUrl;
            }
        }
        return info;
    }

    @Override
    protected void parseResult() {
        // The parsed flag makes repeated getInfo calls reuse mList instead of adding the entries
        // again.
        if(parsed || body == null)
            return;
        JSONObject obj = null;
        try {
            obj = new JSONObject(body);
            if(STATUS_SUCCESS.equals(obj.getString("status")))
                resultCode = 0;
            else
                resultCode = 1;

            // Returning here skips setting parsed, so a failed status is parsed again on each
            // getInfo call and getInfo keeps returning null.
            if(resultCode != 0)
                return;

            if(obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");

                for(int i = 0; i < mStatusGoup.length; i++) {
                    // A missing id throws JSONException, which ends the loop; entries already
                    // added stay in mList and parsed is still set below.
                    JSONObject info = data.getJSONObject(mStatusGoup[i]);

                    // Type "1" builds a full entry from the nested data object; any other type
                    // yields a placeholder with mType "0" and only its id set.
                    if(info.getString("type").equals(HomeButtonService.HOME_CONFIG_OPEN_STATUS)) {
                        JSONObject params = info.getJSONObject("data");
                        HomeButtonInfo detail = new HomeButtonInfo(params, mStatusGoup[i]);
                        mList.add(detail);
                    }
                    else {
                        HomeButtonInfo detail = new HomeButtonInfo();
                        detail.mHomeStatus = mStatusGoup[i];
                        detail.mType= "0";
                        mList.add(detail);
                    }
                }

            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        parsed = true;
    }
}
