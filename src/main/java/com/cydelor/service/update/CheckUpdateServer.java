/*
 * Gets upgrade information from the server and caches the raw JSON in the private file
 * "CheckUpdateServer". Network requests are limited to once per day of the month, recorded under
 * "checkUpdateServer" in the default SharedPreferences. getCheckUpdateInfo parses the cached JSON
 * right away. When there is no cache or the day has changed, it starts a thread that requests new
 * data, saves it and records the day, so fresh data shows up on a later call. Per-version
 * dismissal is stored under "CheckUpdate" plus the server's versionName.
 */
package com.cydelor.service.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.util.LogUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateServer extends BaseServer {
    private static final String HOST = "app.vendor.example";
    private static final String ACTION_GET_UPDATEINF = "/staticLoad/getUpgradedInfo";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_CURRENT_VERSION = "versionCode";

    @SuppressWarnings("unused")
    private static final String KEY_REGION = "region";

    public CheckUpdateServer(Context context) {
        super(context);
    }

    @Override
    protected String buildSignedQuery(String action, List<Param> params) {
        // Builds a plain query string with no signature: the toString of each Param with a
        // non-null key, joined by "&"; params whose strings are "a" and "b" give "a&b".
        StringBuilder ps = new StringBuilder();

        for (Param p : params) {
            if (p.key != null) {
                ps.append(p.toString()).append('&');
            }
        }

        // Drops the trailing "&"; an empty list leaves the builder empty and returns "".
        int end = ps.length();
        if (end > 0) {
            ps.deleteCharAt(end - 1);
        }

        return ps.toString();
    }

    /**
     * Asks the server for the newest version; null when the request fails.
     */
    private String requestCheckUpdateJson() {
        LogUtil.logV(logTag, "requestContestButtonJson <-----");
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        // When the package lookup fails, getCurrentVersionCode gives 0, which is what the server
        // receives.
        params.add(new Param(KEY_CURRENT_VERSION, getCurrentVersionCode()));

        String json = requestGet(HOST, ACTION_GET_UPDATEINF, params);
        LogUtil.logV(logTag, "requestContestButtonJson ----->");
        return json;
    }


    /**
     * Stores today's day before requesting, so a failed request is not repeated the same day
     * unless the cache file is missing; the response is returned but not saved.
     */
    private String getCheckUpdateJson() {
        String json = null;

        // Check local data.
        // 1.If today has not checking, check.
        // 2.If checked, but today the server has not responded, check again and then use local data.
        // 3.the server has responded, use local data.

        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        Date d = new Date(System.currentTimeMillis());
        // Only the day of the month (1 to 31) is compared, so a check on the 5th of one month
        // counts as done on the 5th of the next if nothing ran between; the default 0 never
        // matches, so the first run always requests.
        int day = Integer.valueOf(dataFormat.format(d));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int localDate = sharedPref.getInt("checkUpdateServer", 0);

        if (day != localDate || getFromLocalFile() == null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("checkUpdateServer", day);
            editor.apply();

            json = requestCheckUpdateJson();
        }

        return json;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    private int getCurrentVersionCode() {
        try {
            PackageInfo info;
            PackageManager manager;
            manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns "" when the package cannot be found.
     */
    private String getCurrentVersionName() {
        String versionName = "";
        PackageInfo info = null;
        try {
            PackageManager manager;
            manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // region local data operation.
    private String getFromLocalFile() {
        // Reads the whole file in 2048-byte chunks and decodes it with the platform charset, the
        // same one saveToLocalFile encodes with; returns null when the file is absent or reading
        // fails.
        String json = null;
        FileInputStream in;
        try {
            in = context.openFileInput("CheckUpdateServer");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[2048];

            while (true) {
                int count = in.read(buff);
                if (count == -1)
                    break;
                out.write(buff, 0, count);
            }

            in.close();
            out.close();
            json = out.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void saveToLocalFile(String json) {
        try {
            // MODE_PRIVATE replaces any earlier cache; a null json ends in the swallowed
            // NullPointerException.
            FileOutputStream out = context.openFileOutput("CheckUpdateServer", Context.MODE_PRIVATE);
            out.write(json.getBytes());
            out.close();
        } catch (NullPointerException e1) {
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input, for "status" false, or when any JSONException is thrown, e.g.
     * a missing "status", "data" or "information"; optional keys are copied only when present, so
     * absent ints stay 0 and strings stay null.
     */
    private CheckUpdateInfo fromJson(String json) {
        CheckUpdateInfo bean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                boolean status;
                JSONObject jObj = new JSONObject(json);
                status = jObj.getBoolean("status");
                if (status == true) {
                    jObj = jObj.getJSONObject("data");
                    jObj = jObj.getJSONObject("information");
                    bean = new CheckUpdateInfo();
                    if (jObj.has("adminId"))
                        bean.setAdminId(jObj.getInt("adminId"));

                    if (jObj.has("gmtCreated"))
                        bean.setGmtCreated(jObj.getInt("gmtCreated"));

                    if (jObj.has("gmtModify"))
                        bean.setGmtModify(jObj.getInt("gmtModify"));

                    if (jObj.has("id"))
                        bean.setId(jObj.getInt("id"));

                    if (jObj.has("imgUrl"))
                        bean.setImgUrl(jObj.getString("imgUrl"));

                    if (jObj.has("isEnable"))
                        bean.setIsEnable(jObj.getInt("isEnable"));

                    if (jObj.has("language"))
                        bean.setLanguage(jObj.getString("language"));

                    if (jObj.has("text"))
                        bean.setText(jObj.getString("text"));

                    if (jObj.has("versionCode"))
                        bean.setVersionCode(jObj.getInt("versionCode"));

                    if (jObj.has("versionName"))
                        bean.setVersionName(jObj.getString("versionName"));

                    if (bean != null)
                        bean.setCurrVersionName(getCurrentVersionName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    public CheckUpdateInfo getCheckUpdateInfo() {
        // The returned bean is parsed from the cache before any fetch, so it may be stale or null;
        // e.g. the first call with no cache returns null, and a call after the thread saves
        // returns the new data.
        String json = getFromLocalFile();
        final CheckUpdateInfo bean = !TextUtils.isEmpty(json) ? fromJson(json) : null;

        // Calls made before the thread finishes still see the old day and may each start another
        // request.
        if (TextUtils.isEmpty(json)
                || canRequestJson()) {
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {
                    String t = requestCheckUpdateJson();
                    // The file is saved and the day recorded only for a non-empty response, so a
                    // failed request is retried on the next call.
                    if (!TextUtils.isEmpty(t)) {
                        Log.e(logTag, "requestCheckUpdateJson json=" + t);
                        saveToLocalFile(t);
                        updateRequestJsonStatus();
                    }
                }
            }, "CheckUpdateServer");
            th.start();
        }

        return bean;
    }

    /**
     * True when the stored day differs from today, including the first run, when the default 0 is
     * stored.
     */
    private boolean canRequestJson() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        Date d = new Date(System.currentTimeMillis());
        int day = Integer.valueOf(dataFormat.format(d));

        return day != PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("checkUpdateServer", 0);
    }

    /**
     * Runs only after a successful save, which makes canRequestJson return false for the rest of
     * this day of the month.
     */
    private void updateRequestJsonStatus() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd");
        Date d = new Date(System.currentTimeMillis());
        int day = Integer.valueOf(dataFormat.format(d));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("checkUpdateServer", day);
        editor.apply();
    }

    public boolean canShowCheckUpdateThisVersion(CheckUpdateInfo data) {
        boolean canShow = false;

        if (data != null) {
            String versionName = data.getVersionName();
            // Passes only for a non-null, non-empty versionName; an unseen version defaults to
            // showable, and a missing or empty name is never shown.
            if (versionName != null && (versionName == null || !TextUtils.isEmpty(versionName))) {
                @SuppressWarnings("deprecation")
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                canShow = sp.getBoolean("CheckUpdate" + versionName, true);
            }
        }

        return canShow;
    }

    public void setDisableCheckUpdateThisVersion(CheckUpdateInfo data) {
        if (data != null) {
            String versionName = data.getVersionName();
            if (versionName != null && (versionName == null || !TextUtils.isEmpty(versionName))) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                // E.g. the key "CheckUpdate2.1.0" turns off prompts for that version only; a newer
                // versionName gets a new key and is shown again.
                editor.putBoolean("CheckUpdate" + versionName, false);
                editor.apply();
            }
        }
    }

}
