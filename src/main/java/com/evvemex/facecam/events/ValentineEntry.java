/*
 * Opens the valentine web page in Chrome or another browser, either as a plain page for a
 * logged-out user or as a signed personal page for the logged-in account. doClickValentineEntry
 * first logs the click source and may show an intro dialog whose button calls it again; otherwise
 * it branches on the current account. In the logged-out branch it stores the activity and URL and
 * sets mBoolClickValentine, so the next onEventBusLoginAttached opens the signed page once. The
 * static mHost, switched by setUseBetaHost, is shared by URL building and isValentineLink.
 */
package com.evvemex.facecam.events;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.ValentineDialog;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.EncryptUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

import java.net.URLDecoder;
import java.security.DigestException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Valentine entry web address.
 *
 */
public class ValentineEntry extends BaseLoginActivity {

    /**
     * Click-source codes for doClickValentineEntry; only FROM_HOME_BTN and FROM_CAMERA_BTN log an
     * analytics event, and the other codes log nothing.
     */
    public static final int FROM_NULL = 0;
    public static final int FROM_HOME_BTN = 1;
    public static final int FROM_HOME_MAINBG = 2;
    public static final int FROM_CAMERA_BTN = 4;

    // release host
    private static final String HOST = "http://valentine.example/index.html";
    // beta host
    private static final String HOST_BETA = "http://203.0.113.10/index.html";
    /**
     * Static, so a setUseBetaHost call affects every instance and every URL built or checked
     * afterwards.
     */
    private static String mHost = HOST;

    private Activity mActivity = null;
    private String mUrl = null;
    /**
     * Set only when a logged-out user clicked; it makes the next login event open the signed page,
     * and is then cleared.
     */
    private boolean mBoolClickValentine = false;

    /**
     * Switches between the release and the beta host.
     */
    public static void setUseBetaHost(boolean isBeta) {
        if (isBeta) {
            mHost = HOST_BETA;
        } else {
            mHost = HOST;
        }
    }

    /**
     * If it is link of click valentine entry.
     */
    public static boolean isValentineLink(String link) {
        // Percent-decoding first lets an encoded link, such as one with %3A%2F%2F in place of ://,
        // still match the host prefix.
        link = URLDecoder.decode(link);
        return link.startsWith(mHost);
    }

    /**
     * Handles a click on the valentine entry.
     */
    public void doClickValentineEntry(final Activity activity, int from) {
        switch (from) {
            case FROM_HOME_BTN:
                OnEvent_2_60.onEventWithoutArgs(activity.getApplicationContext(), "home_valentineday_click");
                break;
            case FROM_CAMERA_BTN:
                OnEvent_2_60.onEventWithoutArgs(activity.getApplicationContext(), "preview_valentineday_click");
                break;
        }

        // show dialog first.
        if(AppConfig.getInstance().getPreference("sp_key_valentinedlgentry") == 0) {
            final ValentineDialog dialog = new ValentineDialog(activity);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnEvent_2_60.onEventWithoutArgs(activity.getApplicationContext(), "home_preview_valentineday_join_click");
                    doClickValentineEntry(activity, 0);
                    if(dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ee) {}
                    }
                }
            });
            dialog.show();
            return;
        }

        // Kept for onEventBusLoginAttached, which needs an activity when the login event arrives
        // later.
        mActivity = activity;

        // check account with the top priority
        UserInfo account = UserManager.getInstance().getMyAccount();
        if(account == null) {
            mBoolClickValentine = true;
            // The language goes into the query, so with language en the URL is mHost followed by
            // ?lan=en&isApp=true#/index. mUrl is used later only as a non-empty guard.
            String url = String.format(mHost + "?lan=%s&isApp=true#/index", Locale.getDefault().getLanguage());
            mUrl = url;
            if(CommonUtil.DEBUG) {
                Log.e("ValentineEntry", "valentine entry url = " + url);
            }

            jumpToSystemBrowser(activity, url);
        } else {
            jumpToValentineWebView(activity, account);
        }
    }

    /**
     * Tries Chrome's launch intent first, carrying the URL as data. If Chrome isn't installed, has
     * no launch intent, or the start fails, it falls through to a generic ACTION_VIEW intent. When
     * no app handles that either, a toast is shown, but only when running on the main thread.
     */
    private void jumpToSystemBrowser(final Activity activity, final String url) {
        boolean chromeHasInstalled = Util.isAppInstalled(activity, "com.android.chrome");
        if(chromeHasInstalled) {
            boolean jumpToChrome = true;

            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.android.chrome");
            if(intent != null) {
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    jumpToChrome = false;
                }
            } else {
                jumpToChrome = false;
            }

            if(jumpToChrome) {
                return;
            }
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the browser start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if(com.bumptech.glide.util.Util.isOnMainThread()) {
                ToastUtil.showShortToast(activity, R.string.no_browser_alter);
            }
        }
    }

    private void jumpToValentineWebView(final Activity activity, UserInfo account) {
        if(account == null) return;

        try {
            // The same timestamp string is both hashed into the signature and sent in the query.
            String timeStamp = String.valueOf(CommonUtil.getTimeStamp());
            String signature = encrypt(account, timeStamp);
            if(CommonUtil.DEBUG) {
                // An empty signature is only logged, and only in debug builds; the URL is still
                // opened with an empty signature parameter.
                if(TextUtils.isEmpty(signature)) {
                    Log.e("ValentineEntry", "valentine entry signature is empty");
                }
            }

            // The uid appears twice: once as a query parameter and once in the #/my/ fragment
            // path.
            String url = String.format(mHost + "?uid=%s&timestamp=%s&signature=%s&lan=%s&isApp=true#/my/%s",
                    account.uid, timeStamp, signature, Locale.getDefault().getLanguage(), account.uid);
            if(CommonUtil.DEBUG) {
                Log.e("ValentineEntry", "valentine entry url = " + url);
            }

            jumpToSystemBrowser(activity, url);
        } catch (ActivityNotFoundException e) {}
    }

    /**
     * Hashes the account token (under the key secret), the timestamp and the uid through
     * EncryptUtil.SHA1. On DigestException the stack trace is printed and an empty string is
     * returned.
     */
    private String encrypt(@NonNull UserInfo acount, String timeStamp) {
        String sign = "";
        Map<String, Object> params = new HashMap<>();
        params.put("secret", acount.token);
        params.put("timestamp", timeStamp);
        params.put("uid", acount.uid);
        try {
            sign = EncryptUtil.SHA1(params);
        } catch (DigestException e) {
            e.printStackTrace();
        }
        return sign;
    }

    @Override
    public void onEventBusLoginAttached(UserInfo account) {
        // Acts once per logged-out click: the flag is cleared before jumping, so later login
        // events don't reopen the page. It opens the signed page for the newly attached account,
        // using the activity stored at click time.
        if(mBoolClickValentine) {
            mBoolClickValentine = false;
            if(mActivity != null && !TextUtils.isEmpty(mUrl)) {
                jumpToValentineWebView(mActivity, account);
            }
        }
    }

    @Override
    public void destroy() {}

}
