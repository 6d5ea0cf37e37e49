/*
 * Wraps a MoPub native ad request behind the NativeAdBase API. loadAd registers a Google Play
 * Services renderer and a MoPub static renderer on one MoPubNative. When an ad loads, it is kept
 * in whichever of two fields matches its concrete type, and every getter reads that field, trying
 * the static ad first. A static ad gets a click-handling view at load time, which is later
 * attached under the caller's root view. A Google ad gets its content or app-install view from
 * getPrivacyInfoView, which registerViewForInteraction then binds, so that call must come first.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.cydelor.R;
import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.DensityUtil;

public class NativeAdMoPub
    extends NativeAdBase {
    private MoPubNative mMoPubNative;
    /**
     * Set only when the loaded ad is a MoPub static ad. Each load sets at most one of this and
     * mGooglePlayServicesNativeAd, and isLoaded checks both.
     */
    private StaticNativeAd mStaticNativeAd;
    private GooglePlayServicesNative.GooglePlayServicesNativeAd mGooglePlayServicesNativeAd;
    /**
     * Google native view created by getPrivacyInfoView, never by loadAd.
     * registerViewForInteraction skips the Google path while it is null.
     */
    private NativeAdView mNativeAdView;
    private com.mopub.nativeads.ViewBinder mViewBinder;
    /**
     * View returned by AdapterHelper with the ad bound to it. The caller's views forward their
     * clicks to it, so MoPub's own click handling runs.
     */
    private View mRegisterView;

    public NativeAdMoPub(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        // Both callbacks below arrive later through this listener. Each one first clears the four
        // ad fields, so nothing from an earlier load survives a new result.
        mMoPubNative =
                new MoPubNative(context, placementId, new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        // Only impressions reach adListener, as onShow. Clicks are logged here,
                        // and no adListener method is called for them.
                        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                DebugUtil.logV("Mopub onImpression");
                                if (null != adListener) {
                                    adListener.onShow(NativeAdMoPub.this);
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                DebugUtil.logV("Mopub onClick");
                            }
                        });
                        // Reset before classifying the ad. Without this, a reload that returns the
                        // other ad type would leave the previous type's field set, and the getters
                        // would keep reading it first.
                        mStaticNativeAd = null;
                        mGooglePlayServicesNativeAd = null;
                        mRegisterView = null;
                        mNativeAdView = null;
                        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                            DebugUtil.logV("Mopub StaticNativeAd");
                            mStaticNativeAd = (StaticNativeAd) nativeAd.getBaseNativeAd();
                            //注册点击事件
                            AdapterHelper adapterHelper =
                                    new AdapterHelper(context, 0, 2);
                            // getAdView is given a throwaway RelativeLayout as parent and renders
                            // the ad through the renderers registered below. registerStaticNative
                            // later moves the returned view under the caller's root view.
                            mRegisterView = adapterHelper.getAdView(null, new RelativeLayout(context),
                                    nativeAd);
                        }

                        // A separate if rather than else-if, so the two types are tested
                        // independently. An ad matching neither type still triggers onLoaded,
                        // though isLoaded then returns false.
                        if (nativeAd.getBaseNativeAd() instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                            DebugUtil.logV("Mopub GooglePlayServicesNativeAd");
                            mGooglePlayServicesNativeAd = (GooglePlayServicesNative.GooglePlayServicesNativeAd) nativeAd.getBaseNativeAd();
                        }

                        if (null != adListener) {
                            adListener.onLoaded(NativeAdMoPub.this);
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        mStaticNativeAd = null;
                        mGooglePlayServicesNativeAd = null;
                        mRegisterView = null;
                        mNativeAdView = null;
                        if (null != adListener) {
                            // The error code is -1 in every case; the MoPub error code survives
                            // only as the message text.
                            adListener.onError(new AdError(-1, nativeErrorCode.toString()));
                        }
                    }
                });

        // Both renderers share one ViewBinder built only from the layout resource, with no view
        // ids set. MoPubNative renders each ad with whichever registered renderer supports its
        // type.
        mViewBinder = new com.mopub.nativeads.ViewBinder.Builder(R.layout.mopub_native_ad_layout)
                .build();
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer =
                new GooglePlayServicesAdRenderer(mViewBinder);
        mMoPubNative.registerAdRenderer(googlePlayServicesAdRenderer);
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                new MoPubStaticNativeAdRenderer(mViewBinder);
        mMoPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        mMoPubNative.makeRequest();
    }

    @Override
    public void destroy() {
        // Each reference is nulled after destroy, so calling destroy twice does nothing more and
        // isLoaded returns false afterwards.
        if (null != mStaticNativeAd) {
            mStaticNativeAd.destroy();
            mStaticNativeAd = null;
        }
        if (null != mMoPubNative) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }
        if (null != mGooglePlayServicesNativeAd) {
            mGooglePlayServicesNativeAd.destroy();
            mGooglePlayServicesNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // True when either typed ad is held. An ad of neither recognised type counts as not
        // loaded.
        return null != mStaticNativeAd || null != mGooglePlayServicesNativeAd;
    }

    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        // Nothing is bound unless there is at least one view in the binder, even on the Google
        // path, which never reads that list.
        if (viewBinder == null || viewBinder.views.size() == 0) {
            return;
        }

        // The static path needs the view built in onNativeLoad. The Google path needs
        // mNativeAdView, which exists only after getPrivacyInfoView has run for this ad. If
        // neither holds, the call does nothing.
        if (null != mStaticNativeAd && null != mRegisterView) {
            registerStaticNative(viewBinder);
        } else if (null != mGooglePlayServicesNativeAd && null != mNativeAdView) {
            if (mNativeAdView instanceof NativeContentAdView) {
                registerGoogleContentNative(viewBinder);
            } else if (mNativeAdView instanceof NativeAppInstallAdView) {
                registerGoogleAppInstallNative(viewBinder);
            }
        }
    }

    private void registerStaticNative(final ViewBinder viewBinder) {
        // Every caller view shares this listener and forwards the click to mRegisterView, so MoPub
        // handles all of them the same way.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegisterView.callOnClick();
            }
        };
        for (int i = 0; i < viewBinder.views.size(); i++) {
            viewBinder.views.get(i).setOnClickListener(onClickListener);
        }
        // A View may have only one parent, and addView throws if it already has one, so it is
        // detached first. This also lets a repeated call move it to a new root view.
        if (null != mRegisterView.getParent() && mRegisterView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRegisterView.getParent()).removeView(mRegisterView);
        }
        // If rootView is null or not a ViewGroup, the view is not attached, but the click
        // listeners set above stay in place.
        if (viewBinder.rootView != null && viewBinder.rootView instanceof ViewGroup) {
            ((ViewGroup) viewBinder.rootView).addView(mRegisterView);
        }
    }

    /**
     * Each id above zero maps a view under rootView onto the matching slot of the content view;
     * zero or negative ids skip that slot. The icon id fills the logo slot, since content views
     * have a logo slot rather than an icon slot. setNativeAd runs last so it binds the assets to
     * views that are already assigned.
     */
    private void registerGoogleContentNative(final ViewBinder viewBinder) {
        if (viewBinder.titleViewId > 0) {
            ((NativeContentAdView) mNativeAdView).setHeadlineView(
                    viewBinder.rootView.findViewById(viewBinder.titleViewId));
        }
        if (viewBinder.textViewId > 0) {
            ((NativeContentAdView) mNativeAdView).setBodyView(
                    viewBinder.rootView.findViewById(viewBinder.textViewId));
        }
        if (viewBinder.callToActionViewId > 0) {
            ((NativeContentAdView) mNativeAdView).setCallToActionView(
                    viewBinder.rootView.findViewById(viewBinder.callToActionViewId));
        }
        if (viewBinder.iconImageViewId > 0) {
            ((NativeContentAdView) mNativeAdView).setLogoView(
                    viewBinder.rootView.findViewById(viewBinder.iconImageViewId));
        }
        if (viewBinder.mainImageLayoutId > 0) {
            ((NativeContentAdView) mNativeAdView).setImageView(
                    viewBinder.rootView.findViewById(viewBinder.mainImageLayoutId));
        }
        mNativeAdView.setNativeAd(mGooglePlayServicesNativeAd.getContentAd());
    }

    /**
     * Same mapping as registerGoogleContentNative, except that the icon id goes to the icon slot
     * and the app-install ad is bound.
     */
    private void registerGoogleAppInstallNative(final ViewBinder viewBinder) {
        if (viewBinder.titleViewId > 0) {
            ((NativeAppInstallAdView) mNativeAdView).setHeadlineView(
                    viewBinder.rootView.findViewById(viewBinder.titleViewId));
        }
        if (viewBinder.textViewId > 0) {
            ((NativeAppInstallAdView) mNativeAdView).setBodyView(
                    viewBinder.rootView.findViewById(viewBinder.textViewId));
        }
        if (viewBinder.callToActionViewId > 0) {
            ((NativeAppInstallAdView) mNativeAdView).setCallToActionView(
                    viewBinder.rootView.findViewById(viewBinder.callToActionViewId));
        }
        if (viewBinder.iconImageViewId > 0) {
            ((NativeAppInstallAdView) mNativeAdView).setIconView(
                    viewBinder.rootView.findViewById(viewBinder.iconImageViewId));
        }
        if (viewBinder.mainImageLayoutId > 0) {
            ((NativeAppInstallAdView) mNativeAdView).setImageView(
                    viewBinder.rootView.findViewById(viewBinder.mainImageLayoutId));
        }
        mNativeAdView.setNativeAd(mGooglePlayServicesNativeAd.getAppInstallAd());
    }

    /**
     * This and the next getters all follow the same rule. The static ad wins when both fields are
     * set, and the result is null before a load, after a failed load or after destroy.
     */
    @Override
    public String getIconUrl() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getIconImageUrl();
        }
        if (null != mGooglePlayServicesNativeAd) {
            return mGooglePlayServicesNativeAd.getIconImageUrl();
        }
        return null;
    }

    @Override
    public String getMainImageUrl() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getMainImageUrl();
        }
        if (null != mGooglePlayServicesNativeAd) {
            return mGooglePlayServicesNativeAd.getMainImageUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getTitle();
        }
        if (null != mGooglePlayServicesNativeAd) {
            return mGooglePlayServicesNativeAd.getTitle();
        }
        return null;
    }

    @Override
    public String getCallToAction() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getCallToAction();
        }
        if (null != mGooglePlayServicesNativeAd) {
            return mGooglePlayServicesNativeAd.getCallToAction();
        }
        return null;
    }

    /**
     * The description comes from each ad's getText, its body text.
     */
    @Override
    public String getDescription() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getText();
        }
        if (null != mGooglePlayServicesNativeAd) {
            return mGooglePlayServicesNativeAd.getText();
        }
        return null;
    }

    @Override
    public View getMainImageView() {
        // A null or empty URL yields null, which NativeAdRenderer treats as nothing to place. Each
        // call builds a new ImageView, and the placeholder shows until CachedBitmapFactory fills
        // it.
        String imageUrl = getMainImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        ImageView mainImageView = new ImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
        CachedBitmapFactory.fillImageView(mainImageView, imageUrl);
        return mainImageView;
    }

    @Override
    public View getPrivacyInfoView() {
        // A static ad gets a clickable privacy icon only when it has a click-through URL. The icon
        // image comes from the ad's own icon URL when one is given, otherwise from MoPub's
        // built-in privacy drawable.
        if (null != mStaticNativeAd && !TextUtils.isEmpty(
                mStaticNativeAd.getPrivacyInformationIconClickThroughUrl())) {

            ImageView privacyInfoImage = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    DensityUtil.dip2px(context, 7.0F),
                    DensityUtil.dip2px(context, 7.0F));
            privacyInfoImage.setLayoutParams(params);
            if (TextUtils.isEmpty(mStaticNativeAd.getPrivacyInformationIconImageUrl())) {
                privacyInfoImage.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context));
            } else {
                CachedBitmapFactory.fillImageView(privacyInfoImage, mStaticNativeAd.getPrivacyInformationIconImageUrl());
            }
            privacyInfoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler is rebuilt on each click and opens the click-through URL through
                    // the listed actions, such as the native or in-app browser or a deep link.
                    UrlHandler urlHandler = new UrlHandler.Builder()
                            .withSupportedUrlActions(
                                    UrlAction.IGNORE_ABOUT_SCHEME,
                                    UrlAction.OPEN_NATIVE_BROWSER,
                                    UrlAction.OPEN_IN_APP_BROWSER,
                                    UrlAction.HANDLE_SHARE_TWEET,
                                    UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                    UrlAction.FOLLOW_DEEP_LINK)
                            .build();
                    urlHandler.handleUrl(
                            context, mStaticNativeAd.getPrivacyInformationIconClickThroughUrl());
                }
            });
            return privacyInfoImage;
        }

        // For Google ads this has a side effect that registerViewForInteraction relies on. It
        // creates a new content or app-install view, stores it in mNativeAdView and returns it for
        // the caller to place. Each call replaces the stored view. A Google ad of neither kind
        // yields null and leaves mNativeAdView unchanged.
        if (null != mGooglePlayServicesNativeAd) {
            if (mGooglePlayServicesNativeAd.isNativeContentAd()) {
                mNativeAdView = new NativeContentAdView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 50.0F)
                        , DensityUtil.dip2px(context, 15.0F));
                mNativeAdView.setLayoutParams(lp);
                return mNativeAdView;
            } else if (mGooglePlayServicesNativeAd.isNativeAppInstallAd()) {
                mNativeAdView = new NativeAppInstallAdView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 50.0F)
                        , DensityUtil.dip2px(context, 15.0F));
                mNativeAdView.setLayoutParams(lp);
                return mNativeAdView;
            }
        }
        return null;
    }
}
