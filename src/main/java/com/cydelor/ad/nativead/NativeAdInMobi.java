/*
 * Wraps an InMobi native ad behind NativeAdBase. loadAd parses the placement id as a long, then
 * creates the InMobiNative with a listener that sets mLoaded and forwards load, failure and click
 * events, then starts the load. The text getters read straight from the InMobi object, and the
 * main view is the SDK's primary view sized to a given width. There is no main image URL and no
 * privacy view.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.cydelor.ad.AdError;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.UIUtils;

public class NativeAdInMobi extends NativeAdBase {

    /**
     * This is non-null from loadAd until destroy. mLoaded becomes true only on a successful load
     * and is not reset in this class.
     */
    InMobiNative inMobiAd;
    private boolean mLoaded = false;

    public NativeAdInMobi(Context context, String uuid) {
        super(context, uuid);
    }

    @Override
    public void loadAd() {
        /*        初始化广告        */
        DebugUtil.logV("nativeAd inMobi loadAd PlacementId: %s", placementId);

        // InMobi placement ids are numeric, so "1234" parses to 1234L. A non-numeric id raises
        // NumberFormatException, and when a listener is set this reports AD_KEY_IS_WRONG and
        // stops.
        Long longPlacementId = 0l;
        try {
            longPlacementId = Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            if (null != adListener) {
                adListener.onError(AdError.AD_KEY_IS_WRONG);
                return;
            }
        }

        inMobiAd = new InMobiNative(context, longPlacementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                DebugUtil.logV("nativeAd inMobi load success,placementId : %s", placementId);
                mLoaded = true;
                if (null != adListener) {
                    adListener.onLoaded(NativeAdInMobi.this);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                DebugUtil.logV("nativeAd inMobi placementId : %s load fail : %s ", placementId, inMobiAdRequestStatus.getMessage());
                if (null != adListener) {
                    // Every failure status maps to NO_FILL, and the SDK message is only logged.
                    adListener.onError(AdError.NO_FILL);
                }
            }

            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
                //Notify the closing of an ad
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
                //Notify that an ad is about to be displayed full screen
            }

            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
                //Notify the display of an ad
            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
                //Notify that the user chose to leave the app for landing page
            }

            @Override
            public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
                //Notify that an ad has an impression
            }

            @Override
            public void onAdClicked(@NonNull InMobiNative inMobiNative) {
                DebugUtil.logV("nativeAd inMobi clicked ,placementId : %s", placementId);
                if (null != adListener) {
                    adListener.onClicked(NativeAdInMobi.this);
                }
            }

            @Override
            public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
                //Notify the completion of a video playback
            }

            @Override
            public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
                //Notify the download status of the video
            }
        });

        //加载广告
        inMobiAd.load();
    }

    @Override
    public void destroy() {
        // This only drops the reference, which makes isLoaded return false and every getter return
        // null.
        if (null != inMobiAd) {
            inMobiAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return null != inMobiAd && mLoaded;
    }

    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        // Does nothing when no ad exists or the binder has no views. Only the views list is used,
        // not rootView.
        if (null != inMobiAd && null != viewBinder && viewBinder.views.size() != 0) {
            // One listener is shared by all views, and a click asks the InMobi object to record it
            // and open the landing page.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inMobiAd.reportAdClickAndOpenLandingPage();
                }
            };

            // Every view in the list gets the click handler.
            for (int i = 0; i < viewBinder.views.size(); i++) {
                viewBinder.views.get(i).setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        // Returns null before loadAd or after destroy. Otherwise it returns the SDK value without
        // checking mLoaded, and the same holds for the other text getters.
        return null == inMobiAd ? null : inMobiAd.getAdIconUrl();
    }


    @Override
    public String getMainImageUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null == inMobiAd ? null : inMobiAd.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        return null == inMobiAd ? null : inMobiAd.getAdCtaText();
    }

    @Override
    public String getDescription() {
        return null == inMobiAd ? null : inMobiAd.getAdDescription();
    }

    @Override
    public View getMainImageView() {
        View view = null;
        if (null != inMobiAd) {
            ImageView imageView = new ImageView(context);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // width comes from NativeAdBase, and a value of 0 or less falls back to the screen
            // width. The new ImageView and FrameLayout are passed as the view to reuse and the
            // parent.
            if (0 < width) {
                view = inMobiAd.getPrimaryViewOfWidth(context, imageView, frameLayout, width);
            } else {
                DebugUtil.logV("the Screen Width is %d", UIUtils.getScreenWidth(context));
                view = inMobiAd.getPrimaryViewOfWidth(context, imageView, frameLayout, UIUtils.getScreenWidth(context));
            }
        }

        return view;
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }


}
