/*
 * Builds and posts a notification with an optional title, text, large icon and accent colour. It
 * uses a channel on API 26 and later and NotificationCompat below that. The small icon and colour
 * are static settings shared by every call, set through setSmallIcon and setColor, with -1 meaning
 * unset. The overloads fill in no tag and the default id 1, and the cancel methods remove
 * notifications by the same id and tag pairs.
 */
package com.cydelor.common.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

public class NotificationUtil {
    // ID of notification
    private final static int sNotifyId = 1;

    /**
     * -1 means not set. No fallback icon is applied, so setSmallIcon is expected to be called
     * before the first doNotify.
     */
    private static int sSmallIconRes = -1;
    /**
     * -1 skips setColor, so the ARGB value -1 (opaque white) can never be applied.
     */
    private static int sBackGroundColor = -1;

    /**
     * create and send push notification
     */
    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String imTitle,
                                String imContent, String tag, int notifyId) {
        // Posting with the same notifyId and tag as an earlier call replaces that notification
        // instead of adding a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* Construct the NotificationChannel class and set the ChannelID and ChannelName
             * Set IMPORTANCE - impact of the channel push message notification
             * IMPORTANCE_HIGH   push messages that appear at the top of the phone notification bar and will sound
             * IMPORTANCE_DEFAULT   will sound and not appear at the top of the phone notification bar
             * IMPORTANCE_LOW   neither sound nor appear at the top of the phone notification bar
             * IMPORTANCE_MIN   does not appear in the status bar, sliding down the status bar need to be seen*/
            NotificationChannel mChannel = new NotificationChannel("1", "channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            // configured after NotificationChannel can not be modified
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // create notification channel
            notificationManager.createNotificationChannel(mChannel);
            // Mount ChannelID
            Notification.Builder builder = new Notification.Builder(context, "1");

            // Channel "1" is created again on every call; recreating an existing channel keeps its
            // importance, as the note above says.
            if (sSmallIconRes != -1) {
                builder.setSmallIcon(sSmallIconRes);
            }

            if (sBackGroundColor != -1) {
                builder.setColor(sBackGroundColor);
            }

            // Recycled bitmaps are skipped because they can no longer be drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                builder.setLargeIcon(bitmap);
            }

            // A null or empty title or text is left unset rather than set to an empty string.
            if (!TextUtils.isEmpty(imTitle)) {
                builder.setContentTitle(imTitle);
            }

            if (!TextUtils.isEmpty(imContent)) {
                builder.setContentText(imContent);
            }

            // The timestamp is the moment of posting, and auto-cancel removes the notification
            // when its content intent is tapped.
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // A null or empty tag posts by id alone. A tag makes the pair (tag, id) the identity,
            // which cancel(Context, String, int) must match.
            if (TextUtils.isEmpty(tag)) {
                manager.notify(notifyId, builder.build());
            } else {
                manager.notify(tag, notifyId, builder.build());
            }
        } else {
            // Below API 26 there are no channels, so the compat builder is used with the same
            // optional settings.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            if (sSmallIconRes != -1) {
                mBuilder.setSmallIcon(sSmallIconRes);
            }

            if (sBackGroundColor != -1) {
                mBuilder.setColor(sBackGroundColor);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                mBuilder.setLargeIcon(bitmap);
            }

            if (!TextUtils.isEmpty(imTitle)) {
                mBuilder.setContentTitle(imTitle);
            }

            if (!TextUtils.isEmpty(imContent)) {
                mBuilder.setContentText(imContent);
            }

            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (TextUtils.isEmpty(tag)) {
                manager.notify(notifyId, mBuilder.build());
            } else {
                manager.notify(tag, notifyId, mBuilder.build());
            }
        }
    }

    /**
     * create and send push notification with the given notification ID
     */
    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String imTitle,
                                String imContent, int notifyId) {
        // A null tag selects the untagged notify branch.
        doNotify(context, pendingIntent, bitmap, imTitle, imContent, null, notifyId);
    }

    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String imTitle,
                                String imContent) {
        // Uses id 1 without a tag, so each call replaces the notification from the previous call.
        doNotify(context, pendingIntent, bitmap, imTitle, imContent, null, sNotifyId);
    }

    public static void cancelAll(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, tagged or not.
        notificationManager.cancelAll();
    }

    public static void cancel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the untagged notification with id 1; tagged ones with id 1 remain.
        notificationManager.cancel(sNotifyId);
    }

    public static void cancel(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void cancel(Context context, String tag, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the tag and the id must match the values used when posting.
        notificationManager.cancel(tag, id);
    }

    public static void setSmallIcon(int smallIconRes) {
        // The field is static, so this applies to all later doNotify calls across the app.
        sSmallIconRes = smallIconRes;
    }

    public static void setColor(int backGroundColor) {
        // Expects an ARGB colour value, not a resource id.
        sBackGroundColor = backGroundColor;
    }
}
