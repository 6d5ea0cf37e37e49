/*
 * Keeps a day-stamped copy of the shop's resource list in SharedPreferences and exposes the
 * download cache folder used by GraffitiResourcePool. init must run first: it sets cacheRoot and
 * the preferences and rebuilds the in-memory graffiti list from the saved response through load.
 * When the saved day differs from today, it calls requestServerList, which only logs. saveRespJson
 * stores a response and stamps the day through updateDate, which lets checkNeedUpdate return false
 * for the rest of that day.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtanex.hz.selfportrait.editor.graffiti.factory.GraffitiFactory;
import com.cydelor.shop.model.ResourcePackage;
import com.melmemex.base.ResourceInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraffitiResourceManager {

    /**
     * Package-visible so GraffitiResourcePool can build download targets. It is null until init
     * runs, and it ends with a separator so a pack name can be appended directly.
     */
    static String cacheRoot;


    /**
     * Holds only packages of the graffiti category.
     */
    private static List<ResourcePackage> mGraffitiList = new ArrayList<>();

    private static SharedPreferences mSharedPreferences;
    private static final String SP_NAME = "GraffitiResource";
    private static final String SP_KEY_JSON = "respJson";
    private static final String SP_KEY_DATE = "date";

    public static void init(Context context) {
        cacheRoot = context.getFilesDir().getAbsolutePath() +
                File.separator + ".CandySelfie/" + GraffitiFactory.PATH + File.separator;
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        initLocalList();
        if (checkNeedUpdate())
            requestServerList(context);
    }


    private static void initLocalList() {
        Log.v("Graffiti", "start initLocalList");
        String json = getLocalRespJson();
        if (!TextUtils.isEmpty(json)) {
            List<ResourcePackage> resp = load(json);
            // A missing, failed or empty parse keeps whatever list was already held.
            if (resp == null || resp.size() == 0) {
                return;
            }
            // Keeps only the graffiti category, the same category GraffitiFactory reads downloaded
            // names from.
            mGraffitiList = new ArrayList<>();
            for (ResourcePackage r : resp) {
                if (r.category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI)
                    mGraffitiList.add(r);
            }
            Log.v("Graffiti", "initLocalList:" + mGraffitiList.size());
        }
    }


    private static void requestServerList(Context context) {
        Log.v("Graffiti", "start requestServerList");
    }


    private static List<ResourcePackage> load(String respJson) {
        try {
            List<ResourcePackage> newResList = null;
            JSONObject json = new JSONObject(respJson);
            // The response must carry an rc code, where 0 means success with the packages in a
            // shoplist array. Any other code logs the message field and yields null.
            int rc = json.getInt("rc");
            if (rc == 0) {
                JSONArray categories = json.getJSONArray("shoplist");
                Log.v("Graffiti", categories.toString());

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ResourcePackage objects rather than maps.
                Type listType = new TypeToken<List<ResourcePackage>>() {
                }.getType();
                newResList = gson.fromJson(categories.toString(), listType);
            } else {
                String message = json.getString("message");
                Log.v("Graffiti", message);
            }
            return newResList;
        } catch (Exception e) {
            // Any JSON or Gson error returns null, the same as a non-zero rc.
            e.printStackTrace();
            return null;
        }
    }


    private static boolean checkNeedUpdate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        String oldDay = mSharedPreferences != null ? mSharedPreferences.getString(SP_KEY_DATE, null) : null;
        // An update is due when there are no preferences, no saved day, or the saved yyyy-MM-dd
        // string differs from today's, for example on the first call after local midnight.
        return mSharedPreferences == null || !today.equals(oldDay);
    }

    private static void updateDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(SP_KEY_DATE, today).apply();
        }
    }


    private static void saveRespJson(String respJson) {
        if (TextUtils.isEmpty(respJson))
            return;

        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(SP_KEY_JSON, respJson).apply();
            updateDate();
        }
    }

    private static String getLocalRespJson() {
        return mSharedPreferences != null ? mSharedPreferences.getString(SP_KEY_JSON, null) : null;
    }
}
