/*
 * Creates one shared instance on first use, synchronized so that concurrent first calls get the
 * same one. It shares the app's store link through AppLinkShare, falling back to a tweet page that
 * gets the encoded link as its text.
 */
package com.cydelor.share.module.tools;

import android.app.Activity;

/**
 * Twitter shares: the app's link goes to the Twitter app, or to a tweet page in the browser when
 * the app is not installed.
 */
public class TwitterTool {

    private static final String PACKAGE = "com.twitter.android";
    private static final String WEB_SHARE = "https://twitter.com/intent/tweet?text=";

    private static TwitterTool sInstance;

    public static synchronized TwitterTool getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterTool();
        }
        return sInstance;
    }

    /** True when the share was started. */
    public boolean shareOurApp(Activity activity) {
        return AppLinkShare.share(activity, PACKAGE, WEB_SHARE);
    }
}
