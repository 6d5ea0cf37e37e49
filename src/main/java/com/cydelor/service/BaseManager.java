/*
 * Caches one button configuration per subclass in an app-private file and records, under mKey in
 * shared preferences, the day it was last saved. checkConfigUpdate compares that day with today
 * and, when the cache is stale or the file is missing, runs fetchConfig on a new thread. The
 * subclass then calls saveConfig, which writes a temporary file and renames it over the cache, and
 * loadConfigList reads the cached array back. The listener is only held here and cleared by
 * onDestroy.
 */
package com.cydelor.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.cydelor.service.homebutton.HomeButtonInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps a button configuration fetched from the server in the file "<fileName>config"; it is
 * fetched again (in the background) once a day, when checkConfigUpdate is called.
 */
public abstract class BaseManager {
    /**
     * One preferences file for all managers; each records its last-save day under its own key.
     */
    private static final String SP_NAME = "sp_base_manager";

    /** The screen that shows the buttons. */
    public interface NewDataUpdateListeren {
        void updateHomeBtnData(List<HomeButtonInfo> list);

        void updateContestBtnData(List<ContestButtonInfo> list);

        void getContestBtnData(List<ContestButtonInfo> list);

        void getHomeBtnData(List<HomeButtonInfo> info, boolean hasDownloadedAllBmp);

        boolean hasDownloadedBmp(String thumbUrl);

        boolean canClearConfigFile(String key);
    }

    /**
     * Key of the last-save day in SP_NAME; two managers with the same key would share one date.
     */
    protected final String mKey;
    /**
     * The full file name with its suffix; e.g. fileName "home" gives "homeconfig" and the
     * temporary file "homeconfig.tmp".
     */
    protected final String mFileName;
    protected NewDataUpdateListeren mUpdateListeren;
    /**
     * The last fetch thread, kept so a second check does not start a fetch while one is running.
     */
    private Thread mFetchThread;

    protected BaseManager(String key, String fileName) {
        mKey = key;
        mFileName = fileName + "config";
    }

    public void setNewDataUpdateListener(NewDataUpdateListeren listener) {
        mUpdateListeren = listener;
    }

    /** Fetches the configuration and saves it (runs on a background thread). */
    protected abstract void fetchConfig(Context context);

    protected void saveConfig(Context context, BaseButtonInfo[] infos) {
        // A null array saves an empty list, which still counts as today's save.
        JSONArray array = new JSONArray();
        try {
            if (infos != null) {
                for (BaseButtonInfo info : infos) {
                    // A null element throws inside the try, so the whole save is skipped and
                    // logged.
                    array.put(info.toJson());
                }
            }
            // written aside and renamed, so that a reader never sees half a file
            FileOutputStream out = context.openFileOutput(mFileName + ".tmp", Context.MODE_PRIVATE);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            context.getFileStreamPath(mFileName + ".tmp").renameTo(context.getFileStreamPath(mFileName));
            // Reached only when writing did not throw, so a failed write leaves the old day and
            // the next check fetches again; apply stores it in the background.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString(mKey, today()).apply();
        } catch (Exception e) {
            android.util.Log.e("BaseManager", "save " + mFileName + " failed", e);
        }
    }

    /** The saved configuration, or null when there is none. */
    protected List<BaseButtonInfo> loadConfigList(Context context) {
        try {
            // A missing file is the normal first-run case and gives null without a log entry.
            FileInputStream in = context.openFileInput(mFileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[2048];
                int n;
                // The whole file is read before decoding, so UTF-8 text is decoded in one piece.
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(bos.toString("UTF-8"));
            List<BaseButtonInfo> list = new ArrayList<BaseButtonInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Every entry becomes a plain BaseButtonInfo, whatever type saved it; one
                // malformed entry makes the whole load null.
                list.add(new BaseButtonInfo(obj));
            }
            return list;
        } catch (java.io.FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            android.util.Log.e("BaseManager", "load " + mFileName + " failed", e);
            return null;
        }
    }

    /** Starts a fetch when none was saved today (or the file is gone). */
    protected synchronized void checkConfigUpdate(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Dates compare as yyyyMMdd strings in the default time zone; a save dated today skips the
        // fetch unless the cache file has since been deleted.
        boolean fetchedToday = today().equals(sp.getString(mKey, null))
                && context.getFileStreamPath(mFileName).exists();
        // Together with synchronized, the isAlive check stops two calls from starting two fetch
        // threads for one manager.
        if (fetchedToday || (mFetchThread != null && mFetchThread.isAlive())) {
            return;
        }
        // The thread receives only the application context, when there is one, so it keeps no
        // reference to the caller's context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig(appContext);
            }
        }, getClass().getSimpleName());
        // The thread is named after the subclass.
        mFetchThread.start();
    }

    public void onDestroy() {
        // Only the listener is dropped; a fetch already running goes on.
        mUpdateListeren = null;
    }

    private static String today() {
        // A new formatter on each call, so calls on different threads never share
        // SimpleDateFormat's internal state.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
