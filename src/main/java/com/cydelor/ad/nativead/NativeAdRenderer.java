/*
 * Fills a caller's ad layout from any NativeAdBase, using the ids in one ViewBinder. render sets
 * the title, body and call-to-action text and loads the icon. It places the main image and privacy
 * views when their container ids are above zero, then calls registerViewForInteraction. Text and
 * container updates are posted to the root view's queue while the icon is set at once, and the
 * privacy view is requested before registration, which NativeAdMoPub needs for Google ads.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;

public class NativeAdRenderer {
    private ViewBinder mViewBinder = null;

    public NativeAdRenderer(ViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
    }

    public void render(NativeAdBase nativeAdBase) {
        DebugUtil.logV("NativeAdRenderer render");

        renderText(mViewBinder.rootView, mViewBinder.titleViewId, nativeAdBase.getTitle());
        renderText(mViewBinder.rootView, mViewBinder.textViewId, nativeAdBase.getDescription());
        renderText(mViewBinder.rootView,
                mViewBinder.callToActionViewId,
                nativeAdBase.getCallToAction());

        renderImage(mViewBinder.rootView,
                mViewBinder.iconImageViewId,
                nativeAdBase.getIconUrl());

        if (mViewBinder.mainImageLayoutId > 0) {
            renderLayout(mViewBinder.rootView,
                    mViewBinder.mainImageLayoutId,
                    nativeAdBase.getMainImageView());
        }

        if (mViewBinder.privacyInfoLayoutId > 0) {
            renderLayout(mViewBinder.rootView,
                    mViewBinder.privacyInfoLayoutId,
                    nativeAdBase.getPrivacyInfoView());
        }

        // Runs synchronously, before the posted text and layout updates have executed.
        nativeAdBase.registerViewForInteraction(mViewBinder);
    }

    private void renderText(final View rootView, final int viewId, final String text) {
        if (viewId <= 0) {
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) rootView.findViewById(viewId);
                // Null or empty text clears the view instead of leaving old content. The id must
                // resolve to a TextView under rootView.
                textView.setText(TextUtils.isEmpty(text) ? "" : text);
            }
        });
    }

    private void renderImage(View rootView, int viewId, String imageUrl) {
        if (viewId <= 0) {
            return;
        }
        ImageView imageView = (ImageView) rootView.findViewById(viewId);
        PlaceHoldBitmap.setPlaceHoldIcon(imageView);
        if (!TextUtils.isEmpty(imageUrl)) {
            CachedBitmapFactory.fillImageView(imageView, imageUrl);
        }
    }

    private void renderLayout(final View rootView, final int layoutId, final View view) {
        if (layoutId <= 0 || null == view) {
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (ViewGroup) rootView.findViewById(layoutId);
                // Old children are removed so that repeated renders don't stack views. The new
                // view is detached from any previous parent, because a View can have only one.
                viewGroup.removeAllViews();
                if (null != view.getParent()) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                viewGroup.addView(view);
            }
        });
    }

}
