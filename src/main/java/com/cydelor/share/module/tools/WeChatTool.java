package com.cydelor.share.module.tools;

import android.content.Context;

/**
 * WeChat shares. WeChat has no web share page, so a share needs the WeChat app installed.
 */
public class WeChatTool {

    private static final String PACKAGE = "com.tencent.mm";

    private static WeChatTool sInstance;

    private final Context mContext;

    private WeChatTool(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WeChatTool getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeChatTool(context);
        }
        return sInstance;
    }

    /** True when WeChat took the app's link; false when WeChat is not installed. */
    public boolean shareOurAppLink() {
        return AppLinkShare.share(mContext, PACKAGE, null);
    }
}
