/*
 * Every call opens the share_data file again and writes with apply. get chooses the typed read
 * from the default's class, so a key must be read with a default of the type it was stored with.
 * putObject and getObject go through Gson instead.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Key/value store in one preference file: put() keeps a value under its own type, get() reads it
 * back as the type of the default it is given; objects are kept as their JSON text.
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            // A null value removes the key, so a later get answers its default.
            editor.remove(key);
        } else {
            // Any other type is stored as its toString text. For example, 1.5d becomes "1.5",
            // which reads back only as a String.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // Reading a key stored under another type, such as getInt on a String, makes
        // SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unlisted type reads the key as a String, or null when it is
        // missing.
        return sp.getString(key, null);
    }

    public static void putObject(Context context, String key, Object object) {
        // Writing a null string removes the key in SharedPreferences.
        sp(context).edit().putString(key, object == null ? null : new Gson().toJson(object)).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = sp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // JSON that does not fit clazz makes Gson throw, which is answered as null, the same
            // as a missing key.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
