/*
 * Posts and cancels system notifications from a context in three forms: a standard title-and-text
 * notification, one whose body is a custom layout, and an expandable big-picture notification.
 * Every posting path uses channel "1" from Android O on and applies the small icon and accent
 * color held in static fields. Each notification is marked auto-cancelling and posted by id, or by
 * tag and id when a tag is given. The URL overloads fetch images on a worker thread, then pass the
 * bitmaps to the matching bitmap overload on the main thread. The icon and color setters affect
 * only notifications built after they are called.
 */
package com.cydelor.common.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cydelor.common.utils.R;
import com.cydelor.common.utils.bitmap.BitmapUtils;

public class NotificationUtil {

    /**
     * Default id used by the overloads that take no id and by cancel(Context), so those calls
     * address the same notification.
     */
    private static final int sNotifyId = 0x01;
    /**
     * Read by every posting method; -1 means no small icon has been set, and then the builder gets
     * none.
     */
    private static int sSmallIconRes = -1;
    /**
     * Accent color passed to the builder's setColor; -1 is the unset marker, so opaque white
     * (0xFFFFFFFF, which is -1 as an int) can never be applied.
     */
    private static int sBackGroundColor = -1;

    /**
     * A null or recycled avatar, or an empty title or content, is skipped rather than passed to
     * the builder.
     */
    public static void doNotify(final Context context, final PendingIntent intent, final Bitmap avatar, final String title, final String content, final String tag, final int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From Android O a notification must name a channel, so channel "1" is registered on each
        // call before the builder references it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        if (sSmallIconRes != -1) {
            builder.setSmallIcon(sSmallIconRes);
        }
        if (sBackGroundColor != -1) {
            builder.setColor(sBackGroundColor);
        }

        if (avatar != null && !avatar.isRecycled()) {
            builder.setLargeIcon(avatar);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        // The timestamp is the moment of posting, and auto-cancel removes the notification once
        // the user taps it and the content intent fires.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);

        Notification notification = builder.build();
        // Tag and id together identify the notification, so a later cancel or update must pass the
        // same pair; an empty tag posts by id alone.
        if (TextUtils.isEmpty(tag)) {
            manager.notify(id, notification);
        } else {
            manager.notify(tag, id, notification);
        }
    }

    /**
     * Convenience overloads with no tag; the shortest form also uses the default id 1, so a second
     * call replaces the first.
     */
    public static void doNotify(Context context, PendingIntent intent, Bitmap avatar, String title, String content, int id) {
        doNotify(context, intent, avatar, title, content, null, id);
    }

    public static void doNotify(Context context, PendingIntent intent, Bitmap avatar, String title, String content) {
        doNotify(context, intent, avatar, title, content, null, sNotifyId);
    }

    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Cancels only the untagged notification with the default id; one posted with a tag needs
     * cancel(Context, String, int).
     */
    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(sNotifyId);
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void cancel(Context context, String tag, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(tag, id);
    }

    /**
     * Stored statically and read by every later posting call, so it should be set before the first
     * notification is posted.
     */
    public static void setSmallIcon(int icon) {
        sSmallIconRes = icon;
    }

    public static void setColor(int color) {
        sBackGroundColor = color;
    }

    /**
     * Returns at once: a new thread named "doCustomNotify" downloads the icon, then queues the
     * bitmap overload on the main looper.
     */
    public static void doCustomNotify(final Context context, final PendingIntent intent, final String iconUrl, final String title, final String content,  final String tag, final int id) {

        // Download the icon off the main thread, then post the notification on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = BitmapUtils.decodeBitmapHttp(iconUrl);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap overload skips a null or recycled icon, so the decoder's
                        // result can be passed on without a check.
                        doCustomNotify(context, intent, icon, title, content, tag, id);
                    }
                });

            }
        }, "doCustomNotify").start();


    }

    /**
     * Builds the body from the notify_normal layout instead of the builder's title and text, and
     * shows the icon only inside that layout, not as the large icon.
     */
    public static void doCustomNotify(final Context context, final PendingIntent intent, final Bitmap icon, final String title, final String content, final String tag, final int id) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notify_normal);

        if (icon != null && !icon.isRecycled()) {
            contentView.setImageViewBitmap(R.id.iv_icon, icon);
        }
        if (!TextUtils.isEmpty(title)) {
            contentView.setTextViewText(R.id.tv_title, title);
        } else {
            // An empty title or description collapses its view with GONE, so no blank line is left
            // in the layout.
            contentView.setInt(R.id.tv_title, "setVisibility", View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setTextViewText(R.id.tv_desc, content);
        } else {
            contentView.setInt(R.id.tv_desc, "setVisibility", View.GONE);
        }

        // The text color comes from NotificationHelper only on Jelly Bean and later; a result of
        // -1 keeps the layout's own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int color = NotificationHelper.getNotificationColor(context);
            if (color != -1) {
                contentView.setTextColor(R.id.tv_title, color);
                contentView.setTextColor(R.id.tv_desc, color);
            }

        }

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        if (sSmallIconRes != -1) {
            builder.setSmallIcon(sSmallIconRes);
        }
        if (sBackGroundColor != -1) {
            builder.setColor(sBackGroundColor);
        }

        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);

        // setContent replaces the standard content area with the custom RemoteViews.
        builder.setContent(contentView);
        Notification notification = builder.build();
        if (TextUtils.isEmpty(tag)) {
            manager.notify(id, notification);
        } else {
            manager.notify(tag, id, notification);
        }
    }

    /**
     * Falls back to the single-image custom-layout path when there is no big-picture URL or the
     * device is older than Jelly Bean, where expanded big-picture styles do not exist.
     */
    public static void doCustomNotify(final Context context, final PendingIntent intent, final String iconUrl, final String bigPicUrl, final String title, final String content,  final String tag, final int id) {
        if (TextUtils.isEmpty(bigPicUrl) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            doCustomNotify(context, intent, iconUrl, title, content, tag, id);
            return;
        }
        // Download both images off the main thread, then post the notification on the main thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Both images are fetched one after the other on the same thread, so the
                // notification appears only after both downloads finish.
                final Bitmap icon = BitmapUtils.decodeBitmapHttp(iconUrl);
                final Bitmap bigPic = BitmapUtils.decodeBitmapHttp(bigPicUrl);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doCustomNotify(context, intent, icon, bigPic, title, content, tag, id);
                    }
                });

            }
        }, "doCustomNotify").start();


    }

    /**
     * Sets the same collapsed fields as the plain doNotify, then adds a BigPictureStyle that is
     * shown when the notification is expanded.
     */
    public static void doCustomNotify(final Context context, final PendingIntent intent, final Bitmap icon, final Bitmap bigPic, final String title, final String content,  final String tag, final int id) {

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        if (sSmallIconRes != -1) {
            builder.setSmallIcon(sSmallIconRes);
        }
        if (sBackGroundColor != -1) {
            builder.setColor(sBackGroundColor);
        }

        if (icon != null && !icon.isRecycled()) {
            builder.setLargeIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);


        // In the expanded view the icon becomes the large icon beside the picture, and the content
        // text becomes the summary line under it.
        NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle();
        if (icon != null && !icon.isRecycled()) {
            bps.bigLargeIcon(icon);
        }
        if (bigPic != null && !bigPic.isRecycled()) {
            bps.bigPicture(bigPic);
        }
        if (!TextUtils.isEmpty(title)) {
            bps.setBigContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            bps.setSummaryText(content);
        }

        builder.setStyle(bps);

        // build() is called inside each branch, so the notification is built once per call.
        if (TextUtils.isEmpty(tag)) {
            manager.notify(id, builder.build());
        } else {
            manager.notify(tag, id, builder.build());
        }


    }

}
