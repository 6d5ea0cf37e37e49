/*
 * Maps path strings to activity class names by reading the @Activity annotation of every activity
 * the app's manifest declares. The table is built on the first lookup, under a lock, and kept for
 * the life of the process. build returns a Builder that gathers extras, data, type and flags on
 * one Intent; getIntent resolves the path and sets the class, and exec starts it.
 */
package com.evvemex.facecam.route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a screen by its path: Router.getInstance().build("shop").putExtra(...).exec(context). The
 * table of paths is built once from the activities the manifest declares, by the @Activity(path)
 * each class carries.
 */
public class Router {
    private static final String TAG = "Router";
    /**
     * Created eagerly; every caller shares one instance and one table.
     */
    private static final Router sInstance = new Router();
    /**
     * Null until the first findActivity and never rebuilt afterwards, so it reflects the first
     * context's package.
     */
    private Map<String, String> mTable;

    private Router() {
    }

    public static Router getInstance() {
        return sInstance;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    /** The activity class name that carries path, or null. */
    public synchronized String findActivity(Context context, String path) {
        if (mTable == null) {
            mTable = buildTable(context);
        }
        return mTable.get(path);
    }

    private static Map<String, String> buildTable(Context context) {
        Map<String, String> table = new HashMap<String, String>();
        ActivityInfo[] activities = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            activities = info.activities;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        if (activities == null) {
            // With no package info, the table stays empty and every path resolves to null.
            return table;
        }
        ClassLoader loader = context.getClassLoader();
        for (ActivityInfo activity : activities) {
            try {
                // initialize false loads the class without running its static initializers, so
                // reading the annotation runs no activity code.
                Class<?> clazz = Class.forName(activity.name, false, loader);
                Activity annotation = clazz.getAnnotation(Activity.class);
                if (annotation != null) {
                    // Duplicate paths are resolved by manifest order: a later activity replaces
                    // the earlier entry.
                    table.put(annotation.path(), activity.name);
                }
            } catch (Throwable e) {
                // a declared class that can't be loaded carries no path
            }
        }
        return table;
    }

    /** An intent to the activity of one path, with its extras, data and flags. */
    public class Builder {
        private final String mPath;
        /**
         * One Intent per builder, changed by every call. getIntent returns this same object, so
         * reusing a builder keeps earlier extras and flags.
         */
        private final Intent mIntent = new Intent();

        Builder(String path) {
            mPath = path;
        }

        public Builder putExtra(String name, String value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, int value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, long value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, float value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, boolean value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, Parcelable value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtra(String name, Serializable value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder putExtras(Bundle extras) {
            mIntent.putExtras(extras);
            return this;
        }

        /** Copies the extras of another intent. */
        public Builder putExtras(Intent src) {
            mIntent.putExtras(src);
            return this;
        }

        public Builder putStringArrayListExtra(String name, ArrayList<String> value) {
            mIntent.putStringArrayListExtra(name, value);
            return this;
        }

        public Builder setData(Uri data) {
            mIntent.setData(data);
            return this;
        }

        /** The data's MIME type; data set before stays. */
        public Builder setType(String type) {
            // Intent.setType on its own would clear the data, so the data is passed back in.
            // setData clears the type, so call setData first.
            mIntent.setDataAndType(mIntent.getData(), type);
            return this;
        }

        public Builder addFlags(int flags) {
            mIntent.addFlags(flags);
            return this;
        }

        /** The intent for context, or null when no activity carries the path. */
        public Intent getIntent(Context context) {
            String className = findActivity(context, mPath);
            if (className == null) {
                Log.e(TAG, "no activity carries the path " + mPath);
                return null;
            }
            // The class is always addressed inside this app's own package.
            mIntent.setClassName(context.getPackageName(), className);
            return mIntent;
        }

        /** Opens the screen; false when no activity carries the path. */
        public boolean exec(Context context) {
            Intent intent = getIntent(context);
            if (intent == null) {
                return false;
            }
            if (!(context instanceof android.app.Activity)) {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                // The flag stays on the builder's intent afterwards.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        /** Opens the screen for a result. */
        public boolean exec(android.app.Activity activity, int requestCode) {
            Intent intent = getIntent(activity);
            if (intent == null) {
                return false;
            }
            // The result comes back to the activity's onActivityResult with requestCode.
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
    }
}
