/*
 * Keeps one instance bound to the application context of the first getInstance call, and later
 * contexts are ignored. shareOurAppLink sends the store link through AppLinkShare with no web
 * fallback. Upload and UploadFG send a photo file to a fixed WeChat screen through sharePhoto.
 */
package com.cydelor.share.module.tools;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.cydelor.share.R;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ToastUtil;

import java.io.File;

/**
 * WeChat shares. WeChat has no web share page, so a share needs the WeChat app installed.
 */
public class WeChatTool {

    private static final String PACKAGE = "com.tencent.mm";

    private static WeChatTool sInstance;

    private final Context mContext;

    private WeChatTool(Context context) {
        // The stored singleton holds the application context, which outlives any Activity. The
        // passed context is kept only when it has no application context.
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

    /** Sends the photo to a WeChat chat. */
    public boolean Upload(String path) {
        return sharePhoto(path, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /** Posts the photo to WeChat Moments. */
    public boolean UploadFG(String path) {
        return sharePhoto(path, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    private boolean sharePhoto(String path, String screen) {
        if (!CommonUtils.isAppInstalled(mContext, PACKAGE)) {
            ToastUtil.showShortToast(mContext, mContext.getString(R.string.wechat_notinstall_alert));
            return false;
        }
        // The authority must match a FileProvider the app declares, and the file must lie under
        // its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, "com.evvemex.facecam.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component opens that WeChat screen directly instead of a chooser.
        intent.setComponent(new ComponentName(PACKAGE, screen));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A new task is needed because the context is not an Activity, and the grant lets WeChat
        // read the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
