/*
 * Exposes Java methods to page JavaScript through a WebView bridge and turns each call into work
 * for the hosting screen. Back navigation runs through mHandler, analytics events go to StatApi,
 * and share, photo, camera and gallery requests become handler messages. Share requests are built
 * on a worker thread. It decodes the arguments and reuses the previous WebShareItemInfo when its
 * thumbnail and any other supplied fields match. Otherwise it downloads the thumbnail and saves it
 * as a JPEG before sending the item. mHandler and mActivity come from the superclass and are
 * shared by the methods, and getImgData hands the page a string that Java set earlier through
 * setImgData.
 */
package com.melmemex.event;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melmemex.stat.StatApi;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.StorageUtil;
import com.cydelor.shop.util.BitmapUtil;

import java.net.URLDecoder;
import java.util.HashMap;

public class WebAppInterface extends BaseWebAppInterface {
    final private String TAG = "WebAppInterface";
    WebView webView;
    /**
     * Set to 1 when the most recent webShareAction got a non-empty thumbUrl and to 0 otherwise;
     * getShareImgCount reads it.
     */
    private int shareImgCount = 0;

    /**
     * mActivity and mHandler are not declared in this class, so they are inherited fields; they
     * are assigned again here after the superclass constructor receives the same values.
     */
    public WebAppInterface(Activity activity, WebView webView, Handler handler) {
        super(activity, handler);
        this.mActivity = activity;
        this.webView = webView;
        mHandler = handler;
    }

    @JavascriptInterface
    public void onBackClick() {
        Log.v("WebAppInterface", "onBackClick");
        // Bridge methods are called on a WebView worker thread rather than the UI thread, so the
        // back press is posted to mHandler's looper instead of being run here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void onWebBackClick(boolean isBack) {
        Log.v(TAG, "" + isBack);
        if (isBack) {
            // WebView.loadUrl must be called on the WebView's UI thread, hence the post from the
            // bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "GoBack");
                    webView.loadUrl("javascript: setPhotoInvisible()");
                }
            });
        } else {
            onBackClick();
        }
    }

    @JavascriptInterface
    public void shareToFacebook() {
    }

    @JavascriptInterface
    public void shareToInstagram() {
    }

    @JavascriptInterface
    public void shareToTwitter() {
    }

    /**
     * Logs an analytics event for the page; all three strings arrive URL-encoded. A null event
     * drops the call, and a null or empty key or value sends the event without parameters.
     * Example: event "save+photo", key "from", value "menu" become event "save photo" with the
     * one-entry map {from=menu}.
     */
    @JavascriptInterface
    public void webRecieveCode(String event, String key, String value) {

        String mEvent = null;
        if (event != null) {
            mEvent = URLDecoder.decode(event);
        }
        if (mEvent != null) {
            if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
                StatApi.onEvent(mActivity, mEvent);
            } else {
                String mKey = URLDecoder.decode(key);
                String mValue = URLDecoder.decode(value);
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put(mKey, mValue);
                StatApi.onEvent(mActivity, mEvent, mMap);
                Log.e("xu", "key:" + mKey);
                Log.e("xu", "value:" + mValue);
            }
            Log.e("xu", "event:" + mEvent);
        }
    }


    /**
     * Runs the thumbnail download and image save on a new thread rather than on the bridge thread;
     * the resulting item is handed to mHandler as SHARE_ACTION.
     */
    @JavascriptInterface
    public void webShareAction(final String thumbUrl, final String linkUrl, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WebAppInterface.this) {
                // isSaved can become true only through a matching thumbnail; the link and title
                // checks can only keep it or clear it. A check is skipped when its argument is
                // empty or the stored field is null. Example: the same thumbnail and link with an
                // empty title reuses info, while an empty thumbUrl always leads to a new item.
                boolean isSaved = false;
                if (thumbUrl != null && !thumbUrl.equals("")) {
                    shareImgCount = 1;
                } else {
                    shareImgCount = 0;
                }
                if (info != null) {
                    // The incoming arguments are still URL-encoded here and the stored fields
                    // hold decoded values, so each argument is decoded before it is compared.
                    if (thumbUrl != null && info.thumbUriPath != null && !thumbUrl.equals("") && info.thumbUriPath != "") {
                        isSaved = info.thumbUriPath.equals(URLDecoder.decode(thumbUrl));
                    }
                    if (linkUrl != null && info.link != null && !linkUrl.equals("") && info.link != "") {
                        if (isSaved && info.link.equals(URLDecoder.decode(linkUrl))) {
                            isSaved = true;
                        } else {
                            isSaved = false;
                        }
                    }
                    if (title != null && info.title != null && !title.equals("") && info.title != "") {
                        if (isSaved && info.title.equals(URLDecoder.decode(title))) {
                            isSaved = true;
                        } else {
                            isSaved = false;
                        }
                    }
                }
                // A new item replaces info, so the earlier saved image Uri is dropped; when
                // thumbUrl is empty, thumbUriPath and mThumbUri stay null.
                if (!isSaved) {
                    info = null;
                    info = new WebShareItemInfo();
                    if (thumbUrl != null && !thumbUrl.equals("")) {
                        info.thumbUriPath = URLDecoder.decode(thumbUrl);
                        Bitmap mBitmap = BitmapUtil.decodeBitmapHttp(info.thumbUriPath);
                        StorageUtil.ensureOSXCompatible();
                        long dateTaken = System.currentTimeMillis();
                        // The JPEG path is derived from the current time, and the downloaded
                        // bitmap is inserted through the content resolver; the returned Uri is
                        // kept in mThumbUri for the handler owner.
                        String path = CameraUtil.createJpegPath(dateTaken);
                        info.mThumbUri = StorageUtil.addImage(mActivity.getContentResolver(), path, dateTaken, null, 0, mBitmap);
                    }
                    if (linkUrl != null && !linkUrl.equals("")) {
                        info.link = URLDecoder.decode(linkUrl);
                    }
                    if (title != null && !title.equals("")) {
                        info.title = URLDecoder.decode(title);
                    }
                }
                // SHARE_ACTION carries the share item (possibly reused) to the handler owner; it is
                // sent even when thumbUrl was empty, so mThumbUri can be null.
                Message msg = new Message();
                msg.what = WebActivity.SHARE_ACTION;
                msg.obj = info;
                mHandler.sendMessage(msg);

                Log.e("xu", "isSaved:" + isSaved);
                Log.e("xu", "thumbUrl:" + info.thumbUriPath);
                Log.e("xu", "link:" + info.link);
                Log.e("xu", "title:" + info.title);
                }
            }
        }).start();
    }


    @JavascriptInterface
    public void webPhotoAction() {
        // Handler codes used by this bridge: SELECT_PHOTO, SHARE_ACTION, HIDE_SHARE_ITEM_VIEW,
        // SELECT_CAMERA, and GO_TO_GALLERY with a tag.
        mHandler.sendEmptyMessage(WebActivity.SELECT_PHOTO);
    }

    @JavascriptInterface
    public void webCameraAction() {
        mHandler.sendEmptyMessage(WebActivity.SELECT_CAMERA);
    }

    @JavascriptInterface
    public void hideShareItemView() {
        mHandler.sendEmptyMessage(WebActivity.HIDE_SHARE_ITEM_VIEW);
    }

    /**
     * Written only from webShareAction's worker threads; overlapping calls are serialized on
     * this instance.
     */
    private WebShareItemInfo info = null;
    /**
     * Set from Java through setImgData, which is not exposed to the page; getImgData returns null
     * until it has been called.
     */
    private String mImgData = null;

    public void setImgData(String data) {
        this.mImgData = data;
    }

    @JavascriptInterface
    public String getImgData() {
        return mImgData;
    }

    /**
     * Not exposed to the page; it reflects only the last webShareAction and is 0 before any call.
     */
    public int getShareImgCount() {
        return shareImgCount;
    }

    /**
     * The tag goes to the handler as received, without the URL decoding the other bridge methods
     * apply, and under a code taken from EventWebViewActivity rather than WebActivity.
     */
    @JavascriptInterface
    public void JumpToGallery(String tag) {
        Message msg = new Message();
        msg.what = EventWebViewActivity.GO_TO_GALLERY;
        msg.obj = tag;
        mHandler.sendMessage(msg);
    }
}
