/*
 * Builds one intent for a screen class, with the optional info as a serializable extra. Both start
 * methods send that same intent.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a BaseActivity with its bundle info, which the started screen reads back as activityInfo.
 */
public class ActivityManager {

    public static final String KEY_ACTIVITY_INFO = "activity_info";

    public static Intent getIntent(Context context, Class<? extends Activity> cls, BaseActivityInfo info) {
        Intent intent = new Intent(context, cls);
        // A null info adds no extra, so the started BaseActivity reads its activityInfo as null.
        if (info != null) {
            intent.putExtra(KEY_ACTIVITY_INFO, info);
        }
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, and throws without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startActivity(Context context, Class<? extends Activity> cls, BaseActivityInfo info) {
        context.startActivity(getIntent(context, cls, info));
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> cls, BaseActivityInfo info, int requestCode) {
        activity.startActivityForResult(getIntent(activity, cls, info), requestCode);
    }
}
