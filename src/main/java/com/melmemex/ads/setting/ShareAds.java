/*
 * Manages two ads used around sharing: a native ad kept under 9 in NativeAdsFactory and an
 * interstitial under 229, held by a single ShareAds instance. The static loadAd methods refresh
 * the native ad. The single-argument form also requests the interstitial, through getInstance,
 * with a condition that allows loading for non-VIP users but never allows showing. getInstance
 * keeps one instance and replaces its IAdCondition on each call. loadInterstitialAd checks that
 * condition through canLoadAd and canShowAd, both when it makes the request and again when the
 * load completes.
 */
package com.melmemex.ads.setting;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.melmemex.ads.IAdCondition;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.common.R;
import com.melmemex.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.nativead.ViewBinder;

public class ShareAds implements IAdCondition {

	private static ShareAds                     mInstance                           = null;
	private InterstitialAds                     mInterstitialAds                    = null;

	private boolean mInteriestAdLoaded                                              = false;
	private IAdCondition mIAdCondition                                              = null;
	private boolean mIsInterstitialAdLoading                                        = false;

	private static final int mAdPosition                                            = 9;



	private ShareAds(final IAdCondition adCondition)
	{
		mIAdCondition = adCondition;
	}

	public static void loadAd(Activity activity) {
		// Refreshes the native ad without binding a view, then preloads the interstitial. Because
		// canShowAd is false here, a loaded interstitial is kept, not shown, until a later caller
		// supplies a condition that allows showing.
		loadAd(activity, null, null);
        ShareAds.getInstance(new IAdCondition() {
            @Override
            public boolean canLoadAd()
            {
                return !AppConfig.getInstance().isVipAds();
            }

            @Override
            public boolean canShowAd()
            {
                return false;
            }
        }).loadInterstitialAd(activity);
	}

	/**
	 * 加载分享广告
	 */
    public static void loadAd(Activity activity,View nativeAdsView, NativeAdsFactory.AdsListener adsListener)
    {
	    ViewBinder viewBinder = null;
	    // A binder is built only when a view is supplied; callers that only preload pass null, and
	    // no view gets attached.
	    if(nativeAdsView != null) {
		    viewBinder = new ViewBinder.Builder(nativeAdsView).setActivity(activity)
				    .titleId(R.id.native_title)
				    .iconImageId(R.id.native_icon)
				    .mainLayoutId(R.id.native_coverImage)
				    .textId(R.id.native_description)
				    .callToActionId(R.id.native_titleForAdButton)
				    .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
				    .build();
	    }
	    AdSdk.getInstance().setPlaceHoldImageAndIcon(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);

	    // When offline, any cached native ad for 9 is dropped and no request is made.
	    if (!Util.isNetworkAvailable(activity))
	    {
		    NativeAdsFactory.remove(9);
		    Log.e("UfotoAdSdk", 9 + " networkerror  no request.");
	    }
	    else
	    {
		    // 广告未加载、已展示或加载失败时，重新加载广告
		    if (!NativeAdsFactory.contains(9) || NativeAdsFactory.isRendered(9)
				    || NativeAdsFactory.isFailed(9))
		    {
			    // A new request is made when nothing is cached, when the cached ad has already
			    // rendered or when it failed. A pending ad, or a loaded one not yet rendered, is
			    // kept.
			    NativeAdsFactory.reloadAd(activity, 9);
		    }
		    if(viewBinder!=null) {
			    // The binder and listener are attached only when online, and only after any
			    // reload.
			    NativeAdsFactory.setViewBinder(9, viewBinder, adsListener);
		    }
	    }
    }

    public static void destroy(){
	    // This only detaches the binder for 9; the interstitial is released separately by
	    // destoryInterstitalAd.
	    NativeAdsFactory.clearViewBinder(9);
    }

    public static ShareAds getInstance(final IAdCondition adCondition)
    {
        if (mInstance == null)
        {
            // The first call creates the instance. Later calls only overwrite the stored
            // condition, so the most recent caller decides whether ads may load and show.
            mInstance = new ShareAds(adCondition);
        }
        else
        {
            mInstance.updateAdCondition(adCondition);
        }
        return mInstance;
    }

    private void updateAdCondition(final IAdCondition adCondition)
    {
        mIAdCondition = adCondition;
    }

    @Override
    public boolean canLoadAd()
    {
        // With no condition, as after destoryInterstitalAd, nothing is loaded or shown.
        return mIAdCondition == null ? false : mIAdCondition.canLoadAd();
    }

    @Override
    public boolean canShowAd()
    {
        return mIAdCondition == null ? false : mIAdCondition.canShowAd();
    }

    public void loadInterstitialAd(Activity activity)
    {
        if (canLoadAd())
        {
            // When offline, the loading flag is cleared so a later call can retry. While a request
            // is in flight, further calls do nothing.
            if (!Util.isNetworkAvailable(activity))
            {
                mIsInterstitialAdLoading = false;
                Log.e("UfotoAdSdk", 229 + " networkerror  no request.");
            }
            else if (!mIsInterstitialAdLoading)
            {
                //加载已经存在的广告，如果已经加载了，则直接展示广告
                if (mInterstitialAds != null && mInterstitialAds.isLoaded())
                {
                    // An interstitial that loaded earlier is shown now if the current condition
                    // allows it. An IllegalStateException from show is only printed.
                    if (canShowAd())
                    {
                        try
                        {
                            mInterstitialAds.show();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    //如果没有加载，则加载广告
                    //销毁广告
                    if (mInterstitialAds != null)
                    {
                        // A stale, unloaded interstitial is destroyed before a new one is created,
                        // so at most one is held.
                        mInterstitialAds.destroy();
                        mInterstitialAds = null;
                    }

                    // If the SDK config exists and rejects 229 for this activity, no request is
                    // made and the loading flag stays false. A missing config does not block the
                    // request.
                    if (AdSdk.getInstance().getmAdConfig() != null && !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity,229))
                    {
                        Log.e("UfotoAdSdk", "slotId " + 229 + " showPeriod invalide");
                        return;
                    }

                    mInterstitialAds = new InterstitialAds(activity, 229);
                    mInterstitialAds.setListener(new InterstitialAdListener()
                    {
                        @Override
                        public void onInterstitialLoaded()
                        {
                            mIsInterstitialAdLoading = false;
                            // The condition is read again at load time, and it may differ from the
                            // one in effect when the request started.
                            if ((mInterstitialAds != null) && mInterstitialAds.isLoaded() && canShowAd())
                            {
                                try
                                {
                                    mInterstitialAds.show();
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onInterstitialFailed(String s)
                        {
                            // Clearing the flag on failure lets the next call create a new
                            // request.
                            mIsInterstitialAdLoading = false;
                        }

                        @Override
                        public void onInterstitialShown()
                        {
                        }

                        @Override
                        public void onInterstitialClicked()
                        {
                        }

                        @Override
                        public void onInterstitialDismissed()
                        {
                            // A dismissed interstitial is destroyed, so the next call loads a new
                            // one instead of showing it again.
                            if (mInterstitialAds != null)
                            {
                                mInterstitialAds.destroy();
                                mInterstitialAds = null;
                            }
                            mIsInterstitialAdLoading = false;
                        }

                        @Override
                        public void onAdImpression()
                        {

                        }
                    });

                    mInterstitialAds.loadAd();
                    // Until the ad loads, fails or is dismissed, this flag makes further calls
                    // skip the request.
                    mIsInterstitialAdLoading = true;
                }
            }
        }
    }

    public void destoryInterstitalAd()
    {
        if (mInterstitialAds != null)
        {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }

        // With the condition cleared, canLoadAd stays false until getInstance is called again with
        // a new condition.
        mIAdCondition = null;
        mIsInterstitialAdLoading = false;
    }
}
