/*
 * Wraps the private preferences file "EventRedPoint" with typed reads that have fixed defaults,
 * and records the day the event list was last stored so callers can skip refetching within that
 * day. Writes use apply(), which queues them to disk without blocking.
 */
package com.melmemex.event.eventlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListSharedPreferences {
    private final String TAG = "EventListSp";

    private final String KEY = "EventRedPoint";

    public final String KEY_EVENT = "event";
    public final String VALUE_NEW = "new";

    public final String KEY_EVENTGSON = "eventGson";

    public final String KEY_DATE = "date";

    private SharedPreferences mSharedPreferences;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public EventListSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as the empty string; GetEventListThread treats "" as having no
        // cached list.
        return mSharedPreferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        Log.v(TAG, "key:" + key + "  value:" + value);
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        Log.v(TAG, "key:" + key + "  value:" + mSharedPreferences.getInt(key, 0));
        return mSharedPreferences.getInt(key, 0);
    }

    public String getItemNewString(String key) {
        // Unlike getString, a missing key here yields "NEW!".
        return mSharedPreferences.getString(key, "NEW!");
    }

    public String getDate() {
        return mSharedPreferences.getString(KEY_DATE, "");
    }

    public void setDate() {
        putString(KEY_DATE, mDateFormat.format(new Date()));
    }

    /**
     * True only when the stored date, written with the same pattern, equals today's, so the result
     * changes at midnight in the default time zone.
     */
    public boolean isReady() {
        return mDateFormat.format(new Date()).equals(getDate());
    }
}
