/*
 * Exposes native helpers to JavaScript running in a WebView: device id, country, language, network
 * state, toasts and analytics events, each marked @JavascriptInterface. Calls that touch the UI
 * (showToast and showError) post their work through the supplied Handler instead of running on the
 * calling thread. getFaces lacks the annotation, so it is not part of the script-facing API.
 */
package com.melmemex.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evvemex.facecam.R;
import com.facebook.FacebookSdk;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.DeviceIdUtil;
import com.melmemex.util.ToastUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.cydelor.share.utils.CommonUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

/**H5与native交互的类*/
public class BaseWebAppInterface {

    /**
     * The activity supplies contexts and strings, and the handler receives every runnable that
     * touches the UI.
     */
    public Activity mActivity;
    public Handler mHandler;

    public BaseWebAppInterface(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Wraps the bitmap in an EditBitmap only to run face detection, then recycles the wrapper
     * before returning the detected faces.
     */
    public FaceInfo[] getFaces(Bitmap bmp) {
        EditBitmap editBmp = new EditBitmap(bmp);
        FaceInfo[] faceInfo = editBmp.getFaces();
        editBmp.recycle();
        return faceInfo;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceIdUtil.getDeviceId(mActivity.getApplicationContext());
    }

    /**
     * Bridge methods are called on a WebView background thread, so the toast is posted through
     * mHandler. A null message is ignored.
     */
    @JavascriptInterface
    public void showToast(final String msg) {
        if (msg == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(mActivity.getApplicationContext(), "" + msg);
            }
        });
    }

    @JavascriptInterface
    public void showError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the app's generic network-error string resource, not text supplied by the
                // page.
                ToastUtil.showShortToast(mActivity.getApplicationContext(), mActivity.getString(R.string.common_network_error));
            }
        });
    }

    /**
     * Arguments arrive URL-encoded and are decoded here. If subKey or subValue is missing or
     * empty, only the plain event is sent; otherwise a one-entry map is sent. For example,
     * ("share", "from%20event", "yes") logs event "share" with {"from event": "yes"}.
     */
    @JavascriptInterface
    public void onEvent(String key, String subKey, String subValue) {
        String eventId = key;
        if (eventId != null) {
            eventId = URLDecoder.decode(key);
        }
        // A null key sends nothing.
        if (eventId == null) return;
        if (subKey == null || subKey.isEmpty() || subValue == null || subValue.isEmpty()) {
            StatApi.onEvent(mActivity, eventId);
        } else {
            subKey = URLDecoder.decode(subKey);
            subValue = URLDecoder.decode(subValue);
            HashMap<String, String> subEventMap = new HashMap<String, String>();
            subEventMap.put(subKey, subValue);
            StatApi.onEvent(mActivity, eventId, subEventMap);
        }
    }

    @JavascriptInterface
    public String getCountry() {
        return CommonConfig.getInstance(mActivity.getApplicationContext()).getCountryCode();
    }

    @JavascriptInterface
    public String getLanguage() {
        // Returns the language of the default locale, for example "en", not the page's language.
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public boolean isWifi() {
        // Uses the Facebook SDK's application context rather than mActivity. Returns false when
        // there is no active network.
        ConnectivityManager connectMgr = (ConnectivityManager) FacebookSdk
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return CommonUtils.isNetworkAvailable(mActivity);
    }
}
