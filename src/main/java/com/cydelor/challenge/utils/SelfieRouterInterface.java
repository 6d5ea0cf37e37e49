/*
 * Static entry points that open app screens through the Router by path name with intent extras,
 * and forward analytics events to one listener held in a static field. Each navigation helper
 * builds a route, attaches extras or flags, then executes it, and the login and points helpers
 * also report an event. Events are dropped until regiesterOnEventListener has been called.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.facecam.route.Router;
import com.cydelor.challenge.R;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class SelfieRouterInterface {

    public static void shareMatcherInfo(Context context, String path) {
        // An empty path only triggers the debug assertion and opens nothing; otherwise the web
        // share route gets the listed share targets, a title from resources and the path as
        // thumbnail, and runs on the application context.
        if (TextUtils.isEmpty(path)) {
            DebugUtils.Assert(false);
        } else {
            String message = context.getResources().getString(R.string.share_sweetsimple_msg);
            ArrayList<String> shareType = new ArrayList<>();
            shareType.add("com.facebook.orca");
            shareType.add("com.whatsapp");
            shareType.add("more");
            Router.getInstance().build("web/share").putStringArrayListExtra("shareItem", shareType)
                    .putExtra("web_share_title", message)
                    .putExtra("web_share_thumb", path)
                    .exec(context.getApplicationContext());
        }
    }

    /**
     * Uses the same route and share targets as shareMatcherInfo; only the title string resource
     * differs.
     */
    public static void shareCouplePhoto(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            DebugUtils.Assert(false);
        } else {
            String defaultMessage = context.getResources().getString(R.string.share_matcher_success_msg);
            ArrayList<String> shareType = new ArrayList<>();
            shareType.add("com.facebook.orca");
            shareType.add("com.whatsapp");
            shareType.add("more");
            Router.getInstance().build("web/share").putStringArrayListExtra("shareItem", shareType)
                    .putExtra("web_share_title", defaultMessage)
                    .putExtra("web_share_thumb", path)
                    .exec(context.getApplicationContext());
        }
    }

    public static void joinTheEvent(Context context) {
        // Adds the clear-top intent flag so that activities above an existing instance of the
        // route's screen are cleared.
        Router.getInstance().build("bcthomepage").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).exec(context);
    }

    /**
     * userInfo must be non-null because its fields are read directly; need_head is always false
     * here, and the request code is passed to exec together with the activity.
     */
    public static void jumpToChallengeGallery(Activity activity, UserInfo userInfo, int requestCode){
        Router.getInstance().build("personalworklist")
                .putExtra("userName", userInfo.userName)
                .putExtra("gender", userInfo.gender)
                .putExtra("headImg", userInfo.getHeadImageUrl(0))
                .putExtra("uid", userInfo.uid)
                .putExtra("token", userInfo.token)
                .putExtra("need_head", false)
                .exec(activity, requestCode);
    }
    public static void jumpToLoginActivity(Activity activity, int requestCode){
        onEvent("loginpage_from", "from", "socialpage");
        Router.getInstance().build("login").exec(activity, requestCode);
    }

    /**
     * This variant takes any Context, so it adds FLAG_ACTIVITY_NEW_TASK, which Android requires to
     * start an activity from outside an Activity; both login variants report the event before
     * routing.
     */
    public static void jumpToLoginActivity(Context context){
        onEvent("loginpage_from", "from", "socialpage");
        Router.getInstance().build("login").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).exec(context);
    }



    public interface OnEventListener{
        void onEvent(String strEventID);
        void onEvent(String strEventID, String strAttributeKey, String strAttributeValue);
        void onEvent(String strEventID, Map<String, String>params);
    }
    /**
     * A single listener shared by every onEvent overload; registering replaces it, and registering
     * null turns event reporting off.
     */
    private static OnEventListener sOnEventListener;
    public static void onEvent(String strEventID) {
        if(sOnEventListener!=null){
            sOnEventListener.onEvent(strEventID);
        }
    }

    public static void onEvent(String strEventID, String strAttributeKey, String strAttributeValue) {
        if(sOnEventListener!=null){
            sOnEventListener.onEvent(strEventID,strAttributeKey,strAttributeValue);
        }
    }

    public static void onEvent(String strEventID, Map params) {
        if(sOnEventListener!=null){
            sOnEventListener.onEvent(strEventID,params);
        }
    }

    public static void regiesterOnEventListener(OnEventListener l){
        sOnEventListener = l;
    }

    public static void jumpToIntegralActivity (Activity context) {
        // Routes with request code 0 and reports the event afterwards, unlike the login helpers,
        // which report first.
        Router.getInstance().build("makePoint").exec(context, 0);
        SelfieRouterInterface.onEvent("personpage_point_click", "from", "social");
    }

}
