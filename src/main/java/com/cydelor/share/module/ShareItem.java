package com.cydelor.share.module;

/**
 * The share targets: each has the code that ShareUtil.OnShareItemClick switches on and the package
 * of the app that it shares to.
 */
public enum ShareItem {
    FACEBOOK(65544, "com.facebook.katana"),
    INSTAGRAM(65554, "com.instagram.android"),
    WHATSAPP(65557, "com.whatsapp");

    private final int mId;
    private final String mPackageName;

    ShareItem(int id, String packageName) {
        mId = id;
        mPackageName = packageName;
    }

    public int getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
