/*
 * Builds and posts a notification from a data map. It runs only when "actiontype" and "viewtype"
 * are both non-empty. The action type picks the launch intent the same way FirebaseAction does,
 * with one change: unknown types, and empty fallbacks, open a fixed default activity. That intent
 * is wrapped in a PendingIntent, the view type picks a NotificationUtil overload, and a
 * "push_display" event is recorded.
 */
package com.melmemex.push.firebase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.melmemex.stat.StatApi;
import com.melmemex.util.IntentUtil;
import com.cydelor.common.push.R;
import com.cydelor.common.utils.notification.NotificationUtil;

/**
 * 展示推送通知
 */

public class FirebaseNotifyManager {

    /**
     * Neither parseInt is guarded here, so a non-numeric type value throws to the caller and shows
     * no notification.
     */
    public static void doNotify(Context context, RemoteMessage remoteMessage) {


        String mActionTypeStr = remoteMessage.getData().get("actiontype");//动作类型,2,H5推送; 3,Activity页面; 其他为默认
        String mViewTypeStr = remoteMessage.getData().get("viewtype");//样式类型,1小图样式; 2大图样式; 默认为2


        if (!TextUtils.isEmpty(mActionTypeStr) && !TextUtils.isEmpty(mViewTypeStr)) {

            int mActionType = Integer.parseInt(mActionTypeStr);
            int mViewType = Integer.parseInt(mViewTypeStr);
            String mWebUrl = remoteMessage.getData().get("weburl");
            String mIconUri = remoteMessage.getData().get("iconuri");
            String mImageUri = remoteMessage.getData().get("imageuri");
            String mAppActivity = remoteMessage.getData().get("appactivity");
            String mTitle = remoteMessage.getData().get("title");
            String mDescription = remoteMessage.getData().get("description");

            Intent mNotificationIntent = null;
            // The cases chain through fall-through: type 2 with an empty URL goes to 3, and 3 with
            // an empty "appactivity" goes to default. As a result, mNotificationIntent is never
            // null after the switch.
            switch (mActionType) {
                case 2:
                    if (!TextUtils.isEmpty(mWebUrl)) {
                        mNotificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl));
                        break;
                    }
                    // 链接为空时按页面跳转处理
                case 3:
                    if (!TextUtils.isEmpty(mAppActivity)) {
                        Intent mIntent = IntentUtil.getIntentFromStr(mAppActivity);
                        mNotificationIntent = mIntent;

                        // The messaging service passes its application context, which is not an
                        // Activity, so calls from there always take the else branch.
                        if (mIntent != null && context instanceof Activity && (mAppActivity.contains("#Intent;component=com.melmemex.simple/com.melmemex.shop.ShopActivity;") || mAppActivity.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;"))) {
                            mIntent.putExtra("extra_key_shop_from_push", true);
                            if (mAppActivity.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;")) {//进入详情页时，需添加此参数
                                mIntent.putExtra("frompage", "push");
                            }

                            ((Activity) context).startActivityForResult(mIntent, FirebaseAction.OPEN_SHOP);
                        } else {
                            // If IntentUtil cannot parse the string, the string is used as a class
                            // name inside this app's package.
                            if (null == mNotificationIntent) {
                                mNotificationIntent = new Intent();
                                mNotificationIntent.setClassName(context, mAppActivity);
                            }
                        }
                        break;
                    }
                    // 页面为空时打开默认页面
                default:
                    mNotificationIntent = new Intent();
                    mNotificationIntent.setClassName(context, "com.evvemex.facecam.PerfectActivity");
                    break;
            }

            // setFlags replaces any flags the parsed intent carried, leaving only NEW_TASK, which
            // an activity started from a notification needs.
            mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The request code is fixed, so a new intent that matches a pending one updates its
            // extras through FLAG_UPDATE_CURRENT instead of adding a second PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 22136, mNotificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationUtil.setSmallIcon(R.drawable.ic_sweetsimple_notify);

            switch (mViewType) {
                // View type 1 omits "imageuri". Type 2 and any other value pass the image as well.
                case 1:
                    NotificationUtil.doCustomNotify(context, pendingIntent, mIconUri,
                            mTitle, mDescription, null, 22168);
                    break;
                case 2:
                    NotificationUtil.doCustomNotify(context, pendingIntent, mIconUri, mImageUri,
                            mTitle, mDescription, null, 22168);
                    break;
                default:
                    NotificationUtil.doCustomNotify(context, pendingIntent, mIconUri, mImageUri,
                            mTitle, mDescription, null, 22168);
                    break;
            }

            StatApi.onEvent(context, "push_display");
        }
    }
}
