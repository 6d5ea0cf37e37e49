/*
 * Exposes JavaScript bridge calls to a page: a load-finished flag that native code can read or
 * reset, toasts, navigation to a detail WebView activity or back, and the device language and
 * stored country code.
 */
package com.melmemex.event.channeltwo;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evvemex.facecam.R;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.CommonConfig;

import java.util.Locale;

public class WebInterface {
    private Activity activity;
    /**
     * Set to true by the page through setLoaded and read by native code through getIsLoadOver.
     */
    private boolean isLoadOver;

    public WebInterface(Activity activity, boolean isLoadOver) {
        this.activity = activity;
        this.isLoadOver = isLoadOver;
    }

    public void setIsLoadOver(boolean isLoadOver) {
        this.isLoadOver = isLoadOver;
    }

    public boolean getIsLoadOver() {
        return this.isLoadOver;
    }

    @JavascriptInterface
    public void setLoaded() {
        this.isLoadOver = true;
    }

    @JavascriptInterface
    public void error() {
        Toast.makeText(activity, activity.getString(R.string.common_network_error),
                Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void toast(String msg) {
        // Concatenating with an empty string turns a null message into the text "null".
        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void goToDetail(String title, String url) {
        // Opens the detail page only when ClickUtil.isSave() returns true; the title argument is
        // not forwarded, only the URL under KEY_URL.
        if (ClickUtil.isSave()) {
            Intent intent = new Intent(activity, ChannelTwoWebViewActivity.class);
            intent.putExtra(ChannelTwoWebViewActivity.KEY_URL, url);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void goBack() {
        activity.finish();
    }

    @JavascriptInterface
    public String lan() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public String coun() {
        return CommonConfig.getInstance(activity.getApplicationContext()).getCountryCode();
    }
}
