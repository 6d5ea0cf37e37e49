/*
 * Abstract worker that refreshes the cached event list at most once per day and decides whether to
 * flag new events. start() skips the network when the list was already stored today. Otherwise run
 * fetches the list, compares it with the cached copy, sets the "new" flag on a change, stores the
 * data and the date, and reports through updateSucceed or updateFailed, which subclasses supply.
 */
package com.melmemex.event.eventlist;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetEventListThread extends Thread {
    private final String TAG = "GetEventListThread";

    private Context mContext;

    private GetEventListServer mGetEventListServer;

    private EventListSharedPreferences mSharedPreferences;

    public GetEventListThread(Context context) {
        mContext = context;
        mGetEventListServer = new GetEventListServer(mContext);
        mSharedPreferences = new EventListSharedPreferences(mContext);
        setName("GetEventListThread");
    }

    @Override
    public void run() {
        String json = null;
        try {
            json = mGetEventListServer.requestJson();

            if (json == null) {
                updateFailed();
                return;
            }

            Log.v(TAG, "" + json);
            JSONObject topjsonObject = new JSONObject(json);
            if (!topjsonObject.getString("status").equals("SUCCESS")) {
                updateFailed();
                return;
            } else {
                // The comparison must run before the new data overwrites KEY_EVENTGSON below, or
                // it would compare the list with itself.
                if (hasItemUpdate(topjsonObject.getString("data")))
                    updateNewStatus();
                mSharedPreferences.putString(mSharedPreferences.KEY_EVENTGSON, topjsonObject.getString("data"));
                mSharedPreferences.setDate();
                updateSucceed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateFailed();
            return;
        }
    }

    private boolean hasItemUpdate(String newJson) {
        String oldJson = mSharedPreferences.getString(mSharedPreferences.KEY_EVENTGSON);

        boolean hasUpdate = false;

        // No cached list means this is the first fetch, which always counts as an update.
        if (oldJson.equals("")) {
            return true;
        }

        try {
            JSONArray newArray = new JSONArray(newJson);
            JSONArray oldArray = new JSONArray(oldJson);

            // A shorter new list is never flagged. Otherwise titles are compared by position up to
            // the old length: old [A, B] against new [A, C, D] flags at index 1, while new [A, B,
            // C] is not flagged.
            if (newArray.length() < oldArray.length())
                return false;

            Gson gson = new Gson();
            List<EventItem> newList = gson.fromJson(newArray.toString(),
                    new TypeToken<List<EventItem>>() {
                    }.getType());
            List<EventItem> oldList = gson.fromJson(oldArray.toString(),
                    new TypeToken<List<EventItem>>() {
                    }.getType());

            for (int i = 0; i < newList.size() && i < oldList.size(); i++) {
                if (!newList.get(i).getActTitle().equals(oldList.get(i).getActTitle())) {
                    hasUpdate = true;
                    break;
                }
            }

        } catch (JSONException e) {
            hasUpdate = false;
            e.printStackTrace();
        }

        return hasUpdate;
    }

    public void updateNewStatus() {
        Log.v(TAG, "updateNewStatus");
        mSharedPreferences.putString(mSharedPreferences.KEY_EVENT, mSharedPreferences.VALUE_NEW);
    }

    public abstract void updateSucceed();

    public abstract void updateFailed();

    @Override
    public synchronized void start() {
        // When today's list is already stored, updateSucceed runs synchronously on the caller's
        // thread and no thread starts; otherwise it is called later from the worker thread.
        if (mSharedPreferences.isReady()) {
            Log.v(TAG, "EventList isReady");
            updateSucceed();
        } else
            super.start();
    }
}
