/*
 * Turns a configured link string for the home background into navigation. setAction tests the
 * string in a fixed order and stops at the first match: an intent string that IntentUtil can
 * parse, an activity class name starting with com.melmemex, a Google Play link, an http or https
 * URL, a router@ route, then an editor@ gallery mode. A string that matches none of these opens
 * nothing. Every non-empty string still logs the click event. Any exception thrown along the way
 * is caught and only printed.
 */
package com.evvemex.facecam.mainpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.events.ValentineEntry;
import com.evvemex.facecam.route.Router;
import com.melmemex.onevent.OnEvent_2_15;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.IntentUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;

public class MainpageBackgroundAction {
    private static final String GPLAY_HOST = "play.google.com";

    public static void setAction(Activity activity, ImageView imageView, String url) {
        try {
            // A null or empty url does nothing and logs no event.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = IntentUtil.getIntentFromStr(url);
                // A null result means the string is not an intent string, so the checks fall
                // through to the prefix tests below.
                if (intent != null) {
                    if(!activity.isFinishing()){
                        // Both shop forms are launched for a result with request code 71 and
                        // marked as coming from push; the preview form also records the home page
                        // as its source.
                        if(url.contains("#Intent;component=com.melmemex.simple/com.melmemex.shop.ShopActivity;")||url.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;")){
                            intent.putExtra("extra_key_shop_from_push", true);
                             if(url.contains("#Intent;action=android.intent.action.simple.shopdetail.preview;")){
                                intent.putExtra("frompage", "homepage");
                            }
                            activity.startActivityForResult(intent, 71);
                        }else {
                            activity.startActivity(intent);
                        }
                    }
                } else if (url.startsWith("com.melmemex")) {
                    if(!activity.isFinishing()){
                        intent = new Intent();
                        // The url is used as a full class name inside this app's package.
                        intent.setClassName(activity, url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                } else if (url.contains(GPLAY_HOST)) {
                    // Tested before the generic http branch, so Play links open by ACTION_VIEW
                    // directly and skip jumpToSystemBrowser's Chrome preference and Valentine
                    // check.
                    if(!activity.isFinishing()){
                        //google play url
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }else if (url.startsWith("http://") || url.startsWith("https://")) {
                    if(!activity.isFinishing()){
                        jumpToSystemBrowser(activity,url);
                    }
                } else if(url.startsWith("router@")){
                    // replace removes every occurrence of "router@", not only the prefix; for
                    // example "router@home" becomes "home". Unlike the branches above, this one
                    // and the editor branch skip the isFinishing check.
                    String build = url.replace("router@","");
                    Router.getInstance().build(build).exec(activity);
                }else if(url.startsWith("editor@")){
                    // For example "editor@2" gives mode 2, while "editor@" or "editor@x" gives -1,
                    // which becomes mode 0.
                    int mode= getModeIndex(url);
                    mode = mode == -1 ? 0 : mode;
                    Router.getInstance().build("gallery").putExtra("extra_switch_mode", mode).exec(activity, PerfectActivity.OPEN_GALLER);
                    OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_edit_click");
                }
                // Logged for every non-empty url, even when no branch matched or the activity was
                // finishing.
                OnEvent_2_61.onEventWithArgs(activity,"home_bk_enter_activity_ex_click","link",url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the text after the first '@'. With no '@' the index is -1, so the whole string is
     * parsed. Any failure returns -1.
     */
    private static int getModeIndex(String url) {
        int index = url.indexOf("@");
        try {
            String line = url.substring(index + 1);
            return Integer.valueOf(line);
        } catch (Exception e) {

        }
        return -1;
    }
    private static void jumpToSystemBrowser(Activity context, String url) {
        if(TextUtils.isEmpty(url)||context==null) return;
        // Valentine links are handed to ValentineEntry and open no browser.
        if(ValentineEntry.isValentineLink(url)){
            new ValentineEntry().doClickValentineEntry(context,2);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Chrome is pinned only when it is installed; otherwise the system picks any handler
            // for the URL.
            if(Util.isAppInstalled(context,"com.android.chrome")){
                intent.setPackage("com.android.chrome");
            }
            try{
                context.startActivity(intent);
            }catch (ActivityNotFoundException e){
                // The toast is shown only on the main thread, so from any other thread a missing
                // browser fails silently.
                if(com.bumptech.glide.util.Util.isOnMainThread()){
                    ToastUtil.showShortToast(context,R.string.no_browser_alter);
                }
            }
        }
    }

}
