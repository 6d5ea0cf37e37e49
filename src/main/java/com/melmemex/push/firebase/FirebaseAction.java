/*
 * Turns a tap on a push notification into a screen launch, using string extras on the intent that
 * opened the app. An "actiontype" of 2 opens "weburl" with ACTION_VIEW. An "actiontype" of 3, or 2
 * with an empty URL, parses "appactivity" with IntentUtil and narrows the result with
 * limitToOwnPackage before starting it. Shop targets are started for a result with OPEN_SHOP when
 * the context is an Activity; other targets start from the application context in a new task.
 */
package com.melmemex.push.firebase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.stat.StatApi;
import com.melmemex.util.IntentUtil;

import java.util.Set;

/**
 * 点击推送后的操作
 *
 */

public class FirebaseAction {

    /**
     * Request code for the shop launch; FirebaseNotifyManager uses the same value, so a result
     * handler can match launches from either class.
     */
    public static final int OPEN_SHOP = 71;
    private static final String TAG = "FirebaseAction";

    /**
     * With no extras the method returns at once and records nothing. A missing or non-numeric
     * "actiontype" value makes parseInt throw, and the catch below absorbs it, so nothing starts
     * and no click event is sent.
     */
    public static void initFirebaseNotification(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d(TAG, "Key: " + key + " Value: " + intent.getExtras().get(key));
            }
            Set<String> keySet = intent.getExtras().keySet();
            try {
                if (keySet.contains("actiontype")) {
                    int mActionType = Integer.parseInt(intent.getExtras().getString("actiontype", ""));
                    String mWebUrl = intent.getExtras().getString("weburl", "");
                    String mAppActivity = intent.getExtras().getString("appactivity", "");

                    switch (mActionType) {
                        case 2:
                            if (!TextUtils.isEmpty(mWebUrl)) {
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl));
                                // The application context is not an Activity, so starting from it
                                // needs FLAG_ACTIVITY_NEW_TASK.
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent1);
                                // The break sits inside the non-empty check, so an empty URL falls
                                // through into the case 3 handling.
                                break;
                            }
                            // 链接为空时按页面跳转处理
                        case 3:
                            if (!TextUtils.isEmpty(mAppActivity)) {
                                Intent mIntent = IntentUtil.getIntentFromStr(mAppActivity);
                                // A parsed intent whose explicit component is in another package
                                // is dropped here. A null parse result skips this check and uses
                                // the class-name path below.
                                if (mIntent != null && !limitToOwnPackage(context, mIntent)) {
                                    break;
                                }

                                if (mIntent != null && context instanceof Activity && (mAppActivity.contains("#Intent;component=com.melmemex.simple/com.melmemex.shop.ShopActivity;") || mAppActivity.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;"))) {
                                    mIntent.putExtra("extra_key_shop_from_push", true);

                                    if (mAppActivity.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;")) {//进入详情页时，需添加此参数
                                        mIntent.putExtra("frompage", "push");
                                    }

                                    ((Activity) context).startActivityForResult(mIntent, OPEN_SHOP);
                                } else {
                                    if (null == mIntent) {
                                        mIntent = new Intent();
                                        // If parsing fails, the whole "appactivity" string is used
                                        // as a class name inside this app's package.
                                        mIntent.setClassName(context.getApplicationContext(), mAppActivity);

                                    }
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.getApplicationContext().startActivity(mIntent);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every action type that parses as a number, including unknown types
                    // and case 3 with an empty "appactivity".
                    StatApi.onEvent(context, "push_click");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the intent in place: it clears the selector and removes every URI grant flag. With
     * no explicit component, the intent is pinned to this app's package and true is returned.
     * Otherwise true is returned only when the component's package equals this app's, so a
     * component of "other.pkg/.X" gives false.
     */
    private static boolean limitToOwnPackage(Context context, Intent intent) {
        String ownPackage = context.getPackageName();
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = intent.getComponent();
        if (component == null) {
            intent.setPackage(ownPackage);
            return true;
        }
        return ownPackage.equals(component.getPackageName());
    }
}
