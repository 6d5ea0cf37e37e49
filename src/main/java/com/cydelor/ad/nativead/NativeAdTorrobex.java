/*
 * Adapts a Torrobex native ad, whose main asset is a MediaView, to NativeAdBase. loadAd creates
 * the SDK ad and maps its error, load, click and impression callbacks onto adListener, and the
 * getters return null until isAdLoaded is set. getMainImageView returns a container that builds
 * the shared MediaView once it gets a width, resizes it, and calls registerViewForInteraction
 * again with the stored binder so the media view joins the clickable views. destroy removes the
 * media view before the ad.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.CEAdSize;
import com.cydelor.R;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an Torrobex native ad. Its video MediaView is created lazily once the container has a
 * width.
 */
public class NativeAdTorrobex extends NativeAdBase {
    private com.torrobex.sdk.NativeAd mNativeAd = null;
    /**
     * A single MediaView is shared by every container from getMainImageView. It is created by the
     * first one to get a width and is moved between containers.
     */
    private com.torrobex.sdk.NativeAd.MediaView mMediaView = null;
    /**
     * The binder is kept so the media container can register again after adding the MediaView. It
     * stays null until registerViewForInteraction passes its checks.
     */
    private ViewBinder mViewBinder;

    private boolean isAdLoaded = false;

    public NativeAdTorrobex(Context context, String uuid) {
        super(context, uuid);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdTorrobex loadAd PlacementId: %s", placementId);
        mNativeAd = new com.torrobex.sdk.NativeAd(context, placementId);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK's code and message are copied into this library's AdError.
                adListener.onError(new com.cydelor.ad.AdError(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isAdLoaded = true;
                adListener.onLoaded(NativeAdTorrobex.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adListener.onClicked(NativeAdTorrobex.this);
            }

            @Override
            public void onAdImpression(Ad ad) {
                if (adListener != null) {
                    // The impression callback drives onShow, and it is the only callback here that
                    // checks adListener for null.
                    adListener.onShow(NativeAdTorrobex.this);
                }
            }

            @Override
            public void onAdMute(Ad ad) {}

            @Override
            public void onAdUnmute(Ad ad) {}

            @Override
            public void onVideoStart(Ad ad) {}

            @Override
            public void onVideoProgress(Ad ad, int progress, int total) {}

            @Override
            public void onVideoEnd(Ad ad) {}
        });


        mNativeAd.loadAd(0);

    }

    @Override
    public void destroy() {
        //销毁媒体View
        if (mMediaView != null) {
            // The media view is destroyed before the ad it plays. Both fields are nulled, so
            // isLoaded returns false and the getters return null afterwards.
            mMediaView.destroy();
            mMediaView = null;
        }

        //销毁广告
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null && isAdLoaded;
    }

    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        // This needs a loaded ad and a non-empty views list. A call from onSizeChanged before any
        // registration passes a null binder and does nothing.
        if (null != mNativeAd && isAdLoaded && viewBinder != null && !ArrayUtils.isEmpty(viewBinder.views)) {
            this.mViewBinder = viewBinder;
            // The binder's list is copied, so adding the MediaView leaves the caller's list
            // unchanged.
            List<View> viewList = new ArrayList<>();
            viewList.addAll(viewBinder.views);
            // The contains check keeps the MediaView from being listed twice when registering
            // again after a resize.
            if (mMediaView != null && !viewList.contains(mMediaView)) {
                viewList.add(mMediaView);
            }

            mNativeAd.registerViewForInteraction(viewBinder.rootView, viewList);
        }
    }

    /**
     * 获取广告ICON的Url，如果没有取到则返回null
     */
    @Override
    public String getIconUrl() {
        return (null == mNativeAd || !isAdLoaded || null == mNativeAd.getAdIcon()) ? null : mNativeAd.getAdIcon().getUrl();
    }

    @Override
    public String getMainImageUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return (null == mNativeAd || !isAdLoaded) ? null : mNativeAd.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        if (null == mNativeAd || !isAdLoaded) {
            return null;
        } else {
            String cta = mNativeAd.getAdCallToAction();
            // A null or empty SDK call to action is replaced by a string resource.
            return TextUtils.isEmpty(cta) ? context.getString(R.string.altamob_action) : cta;
        }
    }

    @Override
    public String getDescription() {
        return (null == mNativeAd || !isAdLoaded) ? null : mNativeAd.getAdBody();
    }

    @Override
    public View getMainImageView() {
        if (null != mNativeAd && isAdLoaded) {
            // Returns null until the ad is loaded, and each call makes a new container sized to
            // fill its parent.
            RelativeLayout mediaContainer = new RelativeLayout(context) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    //每次尺寸变化都把MediaView从原父布局移除，重新添加到此容器中；宽度为0时不处理
                    if (w != 0 &&  mNativeAd!= null) {
                        if (mMediaView == null) {
                            Map<String, Object> mediaOptions = new HashMap<>();
                            mediaOptions.put("AUTO_CONTROL_VOLUME", true);
                            mediaOptions.put("HIDE_WIFITAG", false);
                            mediaOptions.put("HIDE_SPEAKER", false);
                            mediaOptions.put("HIDE_COUNTDOWN", false);
                            mediaOptions.put("VIDEO_AUTO_REPEAT", true);
                            mediaOptions.put("HIDE_AD_ICON",true);
                            mediaOptions.put("SILENT_START",true);
                            mediaOptions.put("AUTO_PLAY",true);

                            // The option map is read only here, so every later container reuses
                            // the MediaView with these settings.
                            mMediaView = new com.torrobex.sdk.NativeAd.MediaView(context, mediaOptions);
                            RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            imgLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            mMediaView.setLayoutParams(imgLayout);
                            mMediaView.setNativeAd(mNativeAd);
                        }
                        // The container is cleared, and the MediaView's previous parent, which may
                        // be another container, loses all its children. This lets addView succeed,
                        // since Android rejects a child that already has a parent.
                        removeAllViews();
                        if ((mMediaView.getParent()) != null && (mMediaView.getParent() instanceof  ViewGroup)) {
                            ((ViewGroup) (mMediaView.getParent())).removeAllViews();
                        }

                        addView(mMediaView);

                        //高度按宽度的1/1.9计算
                        CEAdSize ceAdSize = new CEAdSize(context, w, (int) (w / 1.9));
                        // For w = 1080 this gives 1080 by 568, because 1080 / 1.9 = 568.4 and the
                        // int cast truncates it.
                        mMediaView.resize(ceAdSize);
                        // Registering again with the stored binder puts the newly added MediaView
                        // among the clickable views.
                        registerViewForInteraction(mViewBinder);
                    }
                }
            };
            mediaContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


            return mediaContainer;
        }

        return null;
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }
}
