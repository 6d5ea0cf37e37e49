/*
 * Maps each share target to a numeric code, a target package and an icon drawable, all read
 * through getters. OTHER carries an empty package and the chooser icon. sortedValues gives the app
 * targets in the order the page shows them.
 */
package com.cydelor.share.module;

import com.cydelor.share.R;

/**
 * The share targets: each has the code that ShareUtil.OnShareItemClick switches on and the package
 * of the app that it shares to.
 */
public enum ShareItem {
    FACEBOOK(65544, "com.facebook.katana", R.drawable.ic_share_facebook),
    INSTAGRAM(65554, "com.instagram.android", R.drawable.ic_share_instagram),
    WHATSAPP(65557, "com.whatsapp", R.drawable.ic_share_whatsapp),
    FBMESSENGER(65556, "com.facebook.orca", R.drawable.ic_share_messenger),
    TWITTER(65545, "com.twitter.android", R.drawable.ic_share_twitter),
    SNAPCHAT(65558, "com.snapchat.android", R.drawable.ic_share_snapchat),
    LINE(65559, "jp.naver.line.android", R.drawable.ic_share_line),
    PINTEREST(65555, "com.pinterest", R.drawable.ic_share_pinterest),
    /** The system chooser: any app that takes an image. */
    OTHER(65552, "", R.drawable.ic_share_more);

    private final int mId;
    private final String mPackageName;
    private final int mIcon;

    /**
     * The fields are final, so each constant's code, package and icon stay as declared.
     */
    ShareItem(int id, String packageName, int icon) {
        mId = id;
        mPackageName = packageName;
        mIcon = icon;
    }

    /** The targets in the order that the share page offers them; OTHER is added after them. */
    public static ShareItem[] sortedValues() {
        return new ShareItem[]{FACEBOOK, INSTAGRAM, WHATSAPP, FBMESSENGER, TWITTER, SNAPCHAT, LINE, PINTEREST};
    }

    public int getIcon() {
        return mIcon;
    }

    public int getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
