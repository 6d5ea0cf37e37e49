/*
 * Adapts a Google Mobile Ads native ad to NativeAdBase, where the ad is either an app-install ad
 * or a content ad. loadAd asks for both formats through one AdLoader and keeps whichever one
 * arrives. The getters then read text and image URLs from the content ad first and from the
 * app-install ad second. getPrivacyInfoView creates the matching native ad view and keeps it in a
 * field, and registerViewForInteraction binds the asset views into that view, so binding does
 * nothing until getPrivacyInfoView has run after a load. Load, failure and open events go to
 * adListener, which must be set before loading.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.DensityUtil;

public class NativeAdGoogle extends NativeAdBase {

    /**
     * Each field holds the ad of one format, and a non-null field is what isLoaded and every
     * getter test.
     */
    private NativeAppInstallAd mNativeAppInstallAd;
    private NativeContentAd mNativeContentAd;
    /**
     * These views are created only by getPrivacyInfoView, with a new one on each call.
     * registerViewForInteraction reads them to attach the asset views and the ad.
     */
    private NativeAppInstallAdView mNativeAppInstallAdView;
    private NativeContentAdView mNativeContentAdView;


    public NativeAdGoogle(Context context, String uuid) {
        super(context, uuid);
    }

    /**
     * 加载广告请求
     * 广告请求是异步执行的，并且在广告请求完成后通过回调函数通知
     */
    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAdGoogle loadAd PlacementId: %s", placementId);

        // Both format listeners sit on one loader, so one request can be answered by either
        // format, and each callback stores its ad in its own field.
        AdLoader adLoader = new AdLoader.Builder(context, placementId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        DebugUtil.logV("NativeAdGoogle onAppInstallAdLoaded");
                        mNativeAppInstallAd = ad;
                        adListener.onLoaded(NativeAdGoogle.this);
                        // onShow fires right after onLoaded, so the show event is reported when
                        // the ad loads and not when it is drawn.
                        adListener.onShow(NativeAdGoogle.this);


                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {

                        DebugUtil.logV("NativeAdGoogle onContentAdLoaded");
                        mNativeContentAd = ad;
                        adListener.onLoaded(NativeAdGoogle.this);
                        adListener.onShow(NativeAdGoogle.this);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The Google error code is passed through unchanged, with an empty
                        // message.
                        adListener.onError(new AdError(errorCode, ""));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Opening the ad is what gets reported as the click, since no separate
                        // click callback is overridden.
                        adListener.onClicked(NativeAdGoogle.this);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * 销毁广告
     */
    @Override
    public void destroy() {

        // Each ad that is present is destroyed, and the view fields are left as they are.
        if (mNativeContentAd != null) {
            mNativeContentAd.destroy();
        }
        if (mNativeAppInstallAd != null) {
            mNativeAppInstallAd.destroy();
        }
    }


    /**
     * 判定广告是否有效
     */
    @Override
    public boolean isLoaded() {
        // Returns true as soon as either format's callback has stored an ad.
        return mNativeContentAd != null || mNativeAppInstallAd != null;
    }

    /**
     * 注册点击事件
     */
    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        // This needs both the content ad and the view made by getPrivacyInfoView. Each id is
        // looked up under rootView, and an id of 0 or less is skipped, so that asset is not bound.
        if (mNativeContentAd != null && mNativeContentAdView != null) {
            if (viewBinder.titleViewId > 0) {
                View titleView = viewBinder.rootView.findViewById(viewBinder.titleViewId);
                mNativeContentAdView.setHeadlineView(titleView);
            }

            if (viewBinder.textViewId > 0) {
                View descriptionView = viewBinder.rootView.findViewById(viewBinder.textViewId);
                mNativeContentAdView.setBodyView(descriptionView);
            }

            if (viewBinder.callToActionViewId > 0) {
                View callToActionView = viewBinder.rootView.findViewById(viewBinder.callToActionViewId);
                mNativeContentAdView.setCallToActionView(callToActionView);
            }

            if (viewBinder.iconImageViewId > 0) {
                View logoView = viewBinder.rootView.findViewById(viewBinder.iconImageViewId);
                // Content ads carry a logo rather than an app icon, so the icon slot is bound to
                // the logo view.
                mNativeContentAdView.setLogoView(logoView);
            }

            if (viewBinder.mainImageLayoutId > 0) {
                View imageView = viewBinder.rootView.findViewById(viewBinder.mainImageLayoutId);
                mNativeContentAdView.setImageView(imageView);
            }

            // The ad is attached after all asset views are set, so the ad view holds every bound
            // view when it receives the ad.
            mNativeContentAdView.setNativeAd(mNativeContentAd);
        }

        // The app-install ad gets the same binding, with the icon slot going to setIconView. It
        // only runs when getPrivacyInfoView built an app-install view, which happens only when no
        // content ad is held.
        if (mNativeAppInstallAd != null && mNativeAppInstallAdView != null) {
            if (viewBinder.titleViewId > 0) {
                View titleView = viewBinder.rootView.findViewById(viewBinder.titleViewId);
                mNativeAppInstallAdView.setHeadlineView(titleView);
            }

            if (viewBinder.textViewId > 0) {
                View descriptionView = viewBinder.rootView.findViewById(viewBinder.textViewId);
                mNativeAppInstallAdView.setBodyView(descriptionView);
            }

            if (viewBinder.callToActionViewId > 0) {
                View callToActionView = viewBinder.rootView.findViewById(viewBinder.callToActionViewId);
                mNativeAppInstallAdView.setCallToActionView(callToActionView);
            }

            if (viewBinder.iconImageViewId > 0) {
                View iconView = viewBinder.rootView.findViewById(viewBinder.iconImageViewId);
                mNativeAppInstallAdView.setIconView(iconView);
            }

            if (viewBinder.mainImageLayoutId > 0) {
                View imageView = viewBinder.rootView.findViewById(viewBinder.mainImageLayoutId);
                mNativeAppInstallAdView.setImageView(imageView);
            }


            mNativeAppInstallAdView.setNativeAd(mNativeAppInstallAd);
        }
    }

    /**
     * 获取广告ICON图片的Url
     */
    @Override
    public String getIconUrl() {
        // The content ad's logo wins over the app-install icon, and the result is null when
        // neither ad has an image.
        String iconUrl = null;
        if (mNativeContentAd != null && mNativeContentAd.getLogo() != null) {
            iconUrl = mNativeContentAd.getLogo().getUri().toString();
        } else if (mNativeAppInstallAd != null && mNativeAppInstallAd.getIcon() != null) {
            iconUrl = mNativeAppInstallAd.getIcon().getUri().toString();
        }

        return iconUrl;
    }

    /**
     * 获取广告主要图片的Url
     */
    @Override
    public String getMainImageUrl() {
        String mainImageUrl = null;
        // Only the first image in the list is used. A null or empty list falls through to the
        // other format, then to null.
        if (mNativeContentAd != null && mNativeContentAd.getImages() != null && mNativeContentAd.getImages().size() != 0) {
            mainImageUrl = mNativeContentAd.getImages().get(0).getUri().toString();
        } else if (mNativeAppInstallAd != null && mNativeAppInstallAd.getImages() != null && mNativeAppInstallAd.getImages().size() != 0) {
            mainImageUrl = mNativeAppInstallAd.getImages().get(0).getUri().toString();
        }

        return mainImageUrl;
    }

    /**
     * 获取广告的基本标题
     */
    @Override
    public String getTitle() {
        String title = null;
        // TextUtils.isEmpty treats null and empty alike, so an empty content headline falls back
        // to the app-install headline.
        if (mNativeContentAd != null && !TextUtils.isEmpty(mNativeContentAd.getHeadline())) {
            title = mNativeContentAd.getHeadline().toString();
        } else if (mNativeAppInstallAd != null && !TextUtils.isEmpty(mNativeAppInstallAd.getHeadline())) {
            title = mNativeAppInstallAd.getHeadline().toString();
        }

        return title;
    }

    /**
     * 获取广告的行为号召信息，例如：安装、了解详情、购买
     */
    @Override
    public String getCallToAction() {
        // Same fallback rule as getTitle: an empty content call to action falls back to the
        // app-install one.
        String cta = null;
        if (mNativeContentAd != null && !TextUtils.isEmpty(mNativeContentAd.getCallToAction())) {
            cta = mNativeContentAd.getCallToAction().toString();
        } else if (mNativeAppInstallAd != null && !TextUtils.isEmpty(mNativeAppInstallAd.getCallToAction())) {
            cta = mNativeAppInstallAd.getCallToAction().toString();
        }

        return cta;
    }

    /**
     * 获取广告的描述信息
     */
    @Override
    public String getDescription() {
        // An empty content body falls back to the app-install body, and the result is null when
        // both are empty.
        String description = null;
        if (mNativeContentAd != null && !TextUtils.isEmpty(mNativeContentAd.getBody())) {
            description = mNativeContentAd.getBody().toString();
        } else if (mNativeAppInstallAd != null && !TextUtils.isEmpty(mNativeAppInstallAd.getBody())) {
            description = mNativeAppInstallAd.getBody().toString();
        }

        return description;
    }

    /**
     * 获取经过封装的主要图片
     */
    @Override
    public View getMainImageView() {
        // Returns null when neither ad has an image, and otherwise builds a new view on every
        // call.
        AppCompatImageView mainImageView = null;
        if (mNativeContentAd != null && mNativeContentAd.getImages() != null && mNativeContentAd.getImages().size() != 0) {
            // The override drops null bitmaps. For a portrait or square bitmap, such as 600 by
            // 800, it switches from FIT_XY to FIT_CENTER so the image is not stretched, while
            // landscape bitmaps stay FIT_XY and fill the view.
            mainImageView = new AppCompatImageView(context) {
                @Override
                public void setImageBitmap(Bitmap bm) {
                    if (bm != null) {
                        if (bm.getWidth() <= bm.getHeight()) {//若为竖图，设为居中
                            setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        super.setImageBitmap(bm);
                    }
                }
            };
            mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder is set first, then the first image's URL is handed to
            // CachedBitmapFactory to fill this view.
            PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
            CachedBitmapFactory.fillImageView(mainImageView, mNativeContentAd.getImages().get(0).getUri()
                    .toString());
        } else if (mNativeAppInstallAd != null && mNativeAppInstallAd.getImages() != null && mNativeAppInstallAd.getImages().size() != 0) {
            // Same view as above, built from the app-install ad's first image.
            mainImageView = new AppCompatImageView(context) {
                @Override
                public void setImageBitmap(Bitmap bm) {
                    if (bm != null) {
                        if (bm.getWidth() <= bm.getHeight()) {//若为竖图，设为居中
                            setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        super.setImageBitmap(bm);
                    }
                }
            };
            mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
            CachedBitmapFactory.fillImageView(mainImageView, mNativeAppInstallAd.getImages().get(0).getUri()
                    .toString());
        }

        return mainImageView;
    }

    /**
     * 获取隐私信息图片资源
     */
    @Override
    public View getPrivacyInfoView() {
        // The returned view is also the container that registerViewForInteraction binds into, so
        // this must be called first, and each call replaces the stored view. The content ad takes
        // priority, and null is returned before any load.
        NativeAdView nativeAdView = null;
        if (mNativeContentAd != null) {
            mNativeContentAdView = new NativeContentAdView(context);
            // The view is sized 50 by 15 dp, converted to pixels by DensityUtil, as FrameLayout
            // params.
            mNativeContentAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 15)));
            nativeAdView = mNativeContentAdView;
        } else if (mNativeAppInstallAd != null) {
            mNativeAppInstallAdView = new NativeAppInstallAdView(context);
            mNativeAppInstallAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 15)));
            nativeAdView = mNativeAppInstallAdView;
        }

        return nativeAdView;
    }
}
