/*
 * Keeps push-notification setup in static fields, forwards events to one shared listener, and
 * stores three notification on/off switches in a private preferences file. init must run first: it
 * saves the context, target activity name and icon id, then registers the click receiver with that
 * context. The onEvent overloads do nothing until setOnEventListener supplies a listener. The
 * switch methods take their own Context and work without init.
 */
package com.cydelor.common.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.cydelor.common.utils.LogUtils;

import java.util.Map;

public class PushManager {
    /**
     * Null until init runs; until then getmPackageName returns an empty string.
     */
    public static Context mContext;

    public static String mPerfectActivityFullName = "";

    public static int mIconID;

    /**
     * One listener for the whole process; each setOnEventListener call replaces the previous one.
     */
    static IOnEventListener eventListener;

    /**
     * Preferences file and keys shared by the switch getters and setters below.
     */
    public static final String SP_NAME_CONFIG = "notify_config";
    public static final String SP_KEY_SWITCH_MESSAGE = "notify_message_switch";
    public static final String SP_KEY_SWITCH_MATCH = "notify_match_switch";
    public static final String SP_KEY_SWITCH_SUPER_LIKE = "notify_super_switch";

    public static String getmPackageName() {
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }

    public static void init(Context context, String fullpath, int resId) {
        mContext = context;
        mPerfectActivityFullName = fullpath;
        mIconID = resId;

        registerPushClickReceiver();
    }

    private static void registerPushClickReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            // The action is the package name followed directly by "click.action", so a package
            // com.x gives the action com.xclick.action, and senders must build it the same way.
            filter.addAction(mContext.getPackageName() + "click.action");
            MessageClickReceiver messageClick = new MessageClickReceiver();
            // Only senders holding this package-specific permission can deliver broadcasts to the
            // receiver.
            mContext.registerReceiver(messageClick, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        // Events whose params map is empty are dropped rather than forwarded.
        if (eventListener != null && params.size() > 0) {
            LogUtils.v("DemoAdSdk", "onEvent key:" + eventId + " param:" + params.toString());
            eventListener.onEvent(context, eventId, params);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (eventListener != null) {
            LogUtils.v("DemoAdSdk", "onEvent key:" + eventId);
            eventListener.onEvent(context, eventId);
        }
    }

    /**
     * Instance method, but it writes the static field, so the listener serves every static onEvent
     * call.
     */
    public void setOnEventListener(IOnEventListener eventListener) {
        PushManager.eventListener = eventListener;
    }

    public interface IOnEventListener {
        void onEvent(Context context, String eventId);

        void onEvent(Context context, String eventId, Map<String, String> params);
    }

    public static boolean getMessageNotificationSwitch(Context context) {
        // A missing key defaults to true, so notifications count as on until a save call stores
        // false.
        return context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(SP_KEY_SWITCH_MESSAGE, true);
    }

    public static boolean getMatchNotificationSwitch(Context context) {
        return context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(SP_KEY_SWITCH_MATCH, true);
    }

    public static boolean getSuperLikeNotificationSwitch(Context context) {
        return context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(SP_KEY_SWITCH_SUPER_LIKE, true);
    }

    public static void saveMessageNotificationSwitch(Context context, boolean isFlag) {
        SharedPreferences prefs = context.getSharedPreferences(PushManager.SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PushManager.SP_KEY_SWITCH_MESSAGE, isFlag);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        editor.apply();
    }

    public static void saveMatchNotificationSwitch(Context context, boolean isFlag) {
        SharedPreferences prefs = context.getSharedPreferences(PushManager.SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PushManager.SP_KEY_SWITCH_MATCH, isFlag);
        editor.apply();
    }

    public static void saveSuperLikeNotificationSwitch(Context context, boolean isFlag) {
        SharedPreferences prefs = context.getSharedPreferences(PushManager.SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PushManager.SP_KEY_SWITCH_SUPER_LIKE, isFlag);
        editor.apply();
    }
}
