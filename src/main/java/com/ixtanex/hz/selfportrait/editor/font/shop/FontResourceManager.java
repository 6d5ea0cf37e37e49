/*
 * Keeps the shop's last server response in private SharedPreferences and turns it into the list of
 * font packages. init must run first: it sets fontDir, which FontResourcePool builds every file
 * path from, and opens the preferences that all the other methods read. The cached response is
 * stamped with a yyyy-MM-dd day string, so checkNeedUpdate reports true until saveRespJson stores
 * a response on the current day.
 */
package com.ixtanex.hz.selfportrait.editor.font.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.shop.model.ResourcePackage;
import com.melmemex.base.ResourceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontResourceManager {
    private static final String SP_NAME = "FontResource";
    private static final String SP_KEY_DATE = "date";
    private static final String SP_KEY_JSON = "respJson";

    /**
     * Null until init runs; it ends with a separator, so callers append a directory name straight
     * onto it.
     */
    static String fontDir;

    private static SharedPreferences mSharedPreferences;

    /**
     * Starts empty and is replaced only when the cached response parses to a non-empty list, so a
     * missing or unreadable cache leaves the previous list in place.
     */
    private static List<ResourcePackage> mFontList = new ArrayList<>();

    public static void init(Context context) {
        fontDir = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie/font" + File.separator;
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        initLocalList();
    }

    private static void initLocalList() {
        Log.v(SP_NAME, "start initLocalList");
        String json = getLocalRespJson();
        if (!TextUtils.isEmpty(json)) {
            List<ResourcePackage> list = load(json);
            // load returns null when "rc" is non-zero or parsing fails, and both cases leave
            // mFontList untouched.
            if (list != null && list.size() != 0) {
                mFontList = new ArrayList<>();
                for (ResourcePackage rp : list) {
                    // Packages of any other category in the response are dropped here.
                    if (rp.category == ResourceInfo.SHOP_RESOURCE_CATE_FONT) mFontList.add(rp);
                }
                Log.v(SP_NAME, "initLocalList:" + mFontList.size());
            }
        }
    }

    private static List<ResourcePackage> load(String json) {
        List<ResourcePackage> packages = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws if "rc" is missing; the catch below turns that into a null result.
            int code = jsonObject.getInt("rc");
            if (code != 0) {
                Log.v(SP_NAME, jsonObject.getString("message"));
                return packages;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("shoplist");
            Log.v(SP_NAME, jsonArray.toString());
            // A TypeToken is needed because the element type of a generic List is erased at
            // runtime and Gson could not otherwise build ResourcePackage objects.
            packages = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ResourcePackage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    private static boolean checkNeedUpdate() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // True when the preferences are not open yet or the stored day string differs from
        // today's, so a response saved earlier on the same day counts as current.
        return mSharedPreferences == null || !date.equals(mSharedPreferences.getString(SP_KEY_DATE, null));
    }

    private static void updateDate() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(SP_KEY_DATE, date).apply();
        }
    }

    private static void saveRespJson(String json) {
        // A null or empty response is not stored and does not advance the stored date.
        if (TextUtils.isEmpty(json)) return;
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(SP_KEY_JSON, json).apply();
            // The date is written only together with a response, so the date always refers to the
            // JSON that is saved.
            updateDate();
        }
    }

    private static String getLocalRespJson() {
        return mSharedPreferences != null ? mSharedPreferences.getString(SP_KEY_JSON, null) : null;
    }
}
