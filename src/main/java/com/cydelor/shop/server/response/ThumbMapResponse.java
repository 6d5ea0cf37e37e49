/*
 * Parses the shop/maps answer once, in the constructor, into a success flag and a list of
 * transformed thumbnail urls. The getters only read these.
 */
package com.cydelor.shop.server.response;

import android.text.TextUtils;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of "shop/maps": rc 0 and the list "thumb" of stickers, whose "imgurl" are the
 * thumbnails.
 */
public class ThumbMapResponse {

    private boolean mSuccess = false;
    private final List<String> mUrlList = new ArrayList<>();

    public ThumbMapResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray thumbs = object.optJSONArray("thumb");
            // Needs both rc 0 and a "thumb" array. Otherwise the response stays unsuccessful with
            // an empty list.
            if (object.optInt("rc", -1) != 0 || thumbs == null) {
                return;
            }
            for (int i = 0; i < thumbs.length(); i++) {
                String url = thumbs.getJSONObject(i).optString("imgurl");
                // Entries without imgurl are skipped without failing, so [{"imgurl":"a"},{}] gives
                // one url.
                if (!TextUtils.isEmpty(url)) {
                    mUrlList.add(ShopResourcePackageV2.getTransformedUrl(url));
                }
            }
            mSuccess = true;
        } catch (JSONException e) {
            // An element that is not an object fails here, but urls added before it stay in the
            // list.
            mSuccess = false;
        }
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public List<String> getUrlList() {
        return mUrlList;
    }
}
