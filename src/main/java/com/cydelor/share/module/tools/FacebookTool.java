package com.cydelor.share.module.tools;

import android.app.Activity;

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
}
