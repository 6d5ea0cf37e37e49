/*
 * Routes a target string to an Android screen by its form. jump sends web addresses to openHttp,
 * strings starting with "market" to openAppMarket, strings containing "activity:" to openActivity
 * as a class name, and anything else to openPage as a generic view URI. Each handler builds an
 * Intent with FLAG_ACTIVITY_NEW_TASK so that it can start from a context that is not an Activity.
 * Each handler also catches ActivityNotFoundException, then logs it or shows a toast.
 */
package com.cydelor.ad.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydelor.R;

public class JumpUtil {
    
    public static void jump(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) { return; }
        
        // The checks run in order, so a web address that also contains "activity:" still goes to
        // openHttp. The "activity:" marker matches anywhere, and replace removes every copy of it,
        // so "activity:com.x.Main" becomes "com.x.Main".
        if (uri.startsWith("http:") || uri.startsWith("https:") || uri.startsWith("www")) openHttp(context, uri);
        else if (uri.startsWith("market")) openAppMarket(context, uri);
        else if (uri.contains("activity:")) openActivity(context, uri.replace("activity:", ""));
        else openPage(context, uri);
    }
    
    private static void openPage(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) return;
        
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugUtil.logV("Activity Not Found Exception uri : %s", uri);
            e.printStackTrace();
        }
    }
    
    private static void openActivity(Context context, String targetClass) {
        if (TextUtils.isEmpty(targetClass)) return;
        
        try {
            Intent intent = new Intent();
            // Intent.setClassName(Context, String) takes the package name from the context, so
            // only classes in this app's own package can be named here.
            intent.setClassName(context, targetClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }  catch (ActivityNotFoundException e) {
            DebugUtil.logV("Activity Not Found Exception uri : %s", targetClass);
            e.printStackTrace();
        }
    }
    
    public static void openAppMarket(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing market app is shown to the user as a toast rather than only logged.
            Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
    }
    
    public static void openHttp(Context context, String url) {
        if (TextUtils.isEmpty(url)) { return; }
        
        if (url.startsWith("www")) {
            url = "https://" + url;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_not_installed_browser_app, Toast.LENGTH_SHORT).show();
        }
    }
    
}
