/*
 * Builds a VIEW intent for the url and first pins it to the social app's package. If no activity
 * in that package handles it, the same intent is retried unpinned so a browser or any other
 * handler can open it. If that also fails, the url is only logged.
 */
package com.melmemex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a social page in its app when that app is installed, else in the browser. */
public class JumpUrlUtil {
    public static final String PKG_INSTAGRAM = "com.instagram.android";
    public static final String PKG_FACEBOOK = "com.facebook.katana";
    public static final String PKG_TWITTER = "com.twitter.android";

    public static void jumpToInstagram(Context context, String url) {
        jump(context, url, PKG_INSTAGRAM);
    }

    public static void jumpToFacebook(Context context, String url) {
        jump(context, url, PKG_FACEBOOK);
    }

    public static void jumpToTwitter(Context context, String url) {
        jump(context, url, PKG_TWITTER);
    }

    private static void jump(Context context, String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context requires a new task, and Android
            // refuses the start without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(pkg);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any app that handles the url's scheme take it.
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                LogUtil.logE("JumpUrlUtil", "no app opens %s", url);
            }
        }
    }
}
