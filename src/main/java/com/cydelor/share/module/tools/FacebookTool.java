/*
 * Facebook and Messenger share actions started from an Activity. shareOurAppLink goes through
 * AppLinkShare. shareWebOurAppLink builds its own intent so it can send any link with a title.
 * sharePhotoToMessenger sends an image uri straight to Messenger. A missing target activity
 * becomes false, or only a printed trace for the photo share.
 */
package com.cydelor.share.module.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.share.utils.CommonUtils;

/**
 * Facebook shares: the app's link goes to the Facebook app, or to Facebook's share page in the
 * browser when the app is not installed.
 */
public class FacebookTool {

    private static final String PACKAGE = "com.facebook.katana";
    private static final String WEB_SHARE = "https://www.facebook.com/sharer/sharer.php?u=";

    public static boolean shareOurAppLink(Activity activity) {
        return AppLinkShare.share(activity, PACKAGE, WEB_SHARE);
    }

    /** Hands the photo to Messenger (the caller checked that it is installed). */
    public static void sharePhotoToMessenger(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.facebook.orca");
        // This grant is what lets Messenger read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only printed, so the caller is not told of it.
            e.printStackTrace();
        }
    }

    /**
     * Shares a web page's link with its title: to the Facebook app when it is installed, else to
     * Facebook's share page in the browser. Facebook builds the link's preview from the page
     * itself, so the thumbnail saved on the device is not sent.
     */
    public static boolean shareWebOurAppLink(Activity activity, String thumbUriPath, String link, String title) {
        Intent intent;
        if (CommonUtils.isAppInstalled(activity, PACKAGE)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(PACKAGE);
            // A null title sends the link alone. Otherwise title and link go on two lines, so "Hi"
            // and "x" give "Hi\nx".
            intent.putExtra(Intent.EXTRA_TEXT, title != null ? title + "\n" + link : link);
        } else {
            // The browser page takes only the encoded link, and the title is dropped.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_SHARE + Uri.encode(link)));
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
