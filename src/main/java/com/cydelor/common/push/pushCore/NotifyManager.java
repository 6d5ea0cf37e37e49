/*
 * Builds and posts a system notification from display keys that were written earlier into a
 * RemoteMessage's data map. The constructor runs doNotify at once and catches every exception, so
 * a bad payload produces no notification instead of a crash. Tapping the notification sends a
 * broadcast whose "realIntent" extra holds the intent for the target activity. Without an icon url
 * a local bitmap is used; otherwise the icon is downloaded on a background runnable before
 * posting.
 */
package com.cydelor.common.push.pushCore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.NotificationUtil;
import com.cydelor.common.push.PushManager;
import com.cydelor.common.push.R;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.CachedBitmapUtil;

public class NotifyManager {
    /**
     * There is one fixed notification id per type index from 0 to 3.
     */
    public static final int[] NOTIFY_ID = {22169, 22168, 22167, 22166};
    private Context mContext;
    private RemoteMessage mRemoteMessage;

    public NotifyManager(Context context, RemoteMessage msg) {
        mContext = context;
        mRemoteMessage = msg;
        //通知处理
        LogUtils.d("message", "create Notify");
        try {
            doNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent targets the class named under gotoActivity and carries the messageType and
     * userUid extras copied from the data map.
     */
    private Intent makeDataIntent() {
        Intent intent = new Intent();
        intent.putExtra(FireBaseMessagingData.NOTIFY_DATA_KEY_MESSAGE_TYPE, mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_DATA_KEY_MESSAGE_TYPE));
        intent.putExtra(FireBaseMessagingData.NOTIFY_DATA_KEY_UID, mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_DATA_KEY_UID));

        intent.setClassName(mContext, mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_DATA_KEY_ACTIVITY));
        return intent;
    }

    public void doNotify() {

        final String iconUrl = mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_SHOW_KEY_ICONURL);
        final String title = mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_SHOW_KEY_TITLE);
        final String contextDes = mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_SHOW_KEY_CONTENT);
        // A missing or non-numeric notifyId throws NumberFormatException here. The constructor
        // catches it, so nothing is shown.
        final int notificationType = Integer.parseInt(mRemoteMessage.getData().get(FireBaseMessagingData.NOTIFY_SHOW_KEY_NOTIFY_ID));

        Intent mIntent = new Intent();
        mIntent.setAction(PushManager.getmPackageName() + "click.action");
        mIntent.putExtra("realIntent", makeDataIntent());
        // Example: a match, type 3, gets request code 22139.
        final int requestCode = 22136 + notificationType;
        // Each notification type has its own request code, so FLAG_UPDATE_CURRENT only replaces
        // the extras of the earlier pending intent of the same type.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast
                (mContext, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtil.setSmallIcon(R.drawable.ic_sweetsimple_notify);

        // Types outside the NOTIFY_ID range (including 4, image, and negative values) fall back to 0.
        final int currentIndex = notificationType >= NOTIFY_ID.length || notificationType < 0 ? 0 : notificationType;
        if (StringUtils.isEmpty(iconUrl)) {
            // 没有图标地址，本地取用图片

            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);

            // A positive custom icon id from PushManager replaces the launcher bitmap that was
            // decoded above.
            if (PushManager.mIconID > 0) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), PushManager.mIconID);
            }
            // Example: type 2 posts with id NOTIFY_ID[2] = 22167, and type 4 falls back to index
            // 0, giving 22169.
            NotificationUtil.doNotify(mContext, pendingIntent, bitmap, title, contextDes, NOTIFY_ID[currentIndex]);

        } else {
            // The download runs off the calling thread. The title, content, pending intent and
            // index are captured as finals for the runnable.
            UIUtils.postToSub(new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = CachedBitmapUtil.decodeBitmapHTTP(mContext, iconUrl);

                    NotificationUtil.doNotify(mContext, pendingIntent, bitmap, title, contextDes, NOTIFY_ID[currentIndex]);
                }
            });
        }

    }
}
