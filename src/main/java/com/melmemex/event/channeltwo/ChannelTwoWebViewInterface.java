/*
 * Bridges a web page's JavaScript to native like-status and sharing actions, handing results back
 * through mHandler. setShareValue either reuses the cached mShareInfo or refills it on a new
 * thread, downloads the image into a local file, and then posts the share and a call to the page's
 * shareTongJi() through mHandler. mShareInfo is the one piece of state shared between calls and
 * between the bridge thread and the worker threads.
 */
package com.melmemex.event.channeltwo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvemex.facecam.R;
import com.melmemex.event.BaseWebAppInterface;
import com.melmemex.event.ShareWebUtil;
import com.melmemex.event.WebShareItemInfo;
import com.melmemex.util.BitmapSaveUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.util.BitmapUtil;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.net.URLDecoder;

public class ChannelTwoWebViewInterface extends BaseWebAppInterface {

    private final String TAG = "ChannelTwoWebViewInt";

    private WebView mWebView;

    /**
     * Passed unchanged as the target argument to ShareWebUtil.shareItem on every share.
     */
    public String ShareTo;
    public int mFavorite = 0;
    public int mFavoriteStatus = 0;
    /**
     * Last share request; it is created on the first call and then reused as a cache.
     */
    private WebShareItemInfo mShareInfo;
    public static String WHATSAPP = "com.whatsapp";
    public static String FACEBOOK = "com.facebook.katana";

    public ChannelTwoWebViewInterface(Activity c, WebView webView, Handler handler) {
        super(c, handler);
        mWebView = webView;
    }

    @JavascriptInterface
    public void updateLikeStatus(final int favorite, final int favoriteStatus) {
        mFavorite = favorite;
        mFavoriteStatus = favoriteStatus;
        // MSG_LIKE tells the handler that mFavorite and mFavoriteStatus were updated; both
        // fields are set before sending so the handler reads the new pair.
        mHandler.sendEmptyMessage(ChannelTwoWebViewActivity.MSG_LIKE);
    }

    @JavascriptInterface
    public void setShareValue(String link, String img, String title) {

        Log.v(TAG, "link:" + link);
        Log.v(TAG, "img:" + img);
        Log.v(TAG, "title:" + title);

        // Without a network the request ends here; the toast is posted through mHandler because
        // JavaScript bridge methods are called on a WebView background thread, not the main
        // thread.
        if (!NetworkUtil.isNetworkAvailable(mActivity.getApplicationContext())) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showShortToast(mActivity.getApplicationContext(),
                            mActivity.getString(R.string.common_network_error));
                }
            });
            return;
        }

        // A repeat request whose link, decoded image URL and title all match the cached ones, and
        // whose thumbnail was already saved, is shared at once without a download, as when share
        // is pressed twice on the same page.
        if (mShareInfo == null) {
            mShareInfo = new WebShareItemInfo();
        } else if (mShareInfo.mThumbUri != null
                && mShareInfo.link.equals(link)
                && mShareInfo.thumbUriPath.equals(URLDecoder.decode(img))
                && mShareInfo.title.equals(title)) {
            ShareWebUtil.getInstance().shareItem(mActivity, mShareInfo, ShareTo);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Clearing the thumbnail first means a download that throws leaves mThumbUri
                    // null, so the next identical request fails the cache test and downloads again
                    // instead of sharing a stale image.
                    mShareInfo.mThumbUri = null;
                    mShareInfo.link = link;
                    mShareInfo.thumbUriPath = URLDecoder.decode(img);
                    mShareInfo.title = title;
                    // 如果给出了网络图片, 先下载图片
                    if (mShareInfo.thumbUriPath != null) {
                        Bitmap bitmap = BitmapUtil.decodeBitmapHttp(mShareInfo.thumbUriPath);
                        File file = BitmapSaveUtil.saveBitmap(mActivity.getApplication(), bitmap);
                        mShareInfo.mThumbUri = Uri.fromFile(file);
                    }

                    // When no thumbnail was produced, nothing is shared and the page is not told.
                    if (mShareInfo.mThumbUri != null) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ShareWebUtil.getInstance().shareItem(mActivity, mShareInfo, ShareTo);
                                mWebView.loadUrl("javascript:shareTongJi()");
                            }
                        });
                    }
                } catch (Exception e) {
                    showError();
                }
            }
        }).start();
    }

}
