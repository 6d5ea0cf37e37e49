/*
 * Builds the app's store link from the running package name and sends it as plain text. It picks
 * the installed app first and the web share url second. The Facebook, Twitter and WeChat tools
 * call it.
 */
package com.cydelor.share.module.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.share.utils.CommonUtils;

/**
 * Shares the app's store link as text: to the given app when it is installed, else to its web
 * share page in the browser (when it has one).
 */
final class AppLinkShare {

    private AppLinkShare() {
    }

    static String appLink(Context context) {
        // The link ends with the context's package name as the id value.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** True when an app took the link. */
    static boolean share(Context context, String packageName, String webShareUrl) {
        String link = appLink(context);
        Intent intent;
        if (CommonUtils.isAppInstalled(context, packageName)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_TEXT, link);
        } else if (webShareUrl != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webShareUrl + Uri.encode(link)));
        } else {
            return false;
        }
        // An activity started from a non-Activity context, such as an application context, needs a
        // new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
