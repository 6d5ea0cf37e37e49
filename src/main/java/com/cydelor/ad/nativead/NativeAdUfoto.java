/*
 * Serves one native ad from the ufoto ad server through the NativeAdBase interface. loadAd either
 * reuses a cached UfotoNativeAdInfo whose big image is still in the bitmap cache, or requests a
 * fresh one that UfotoAdCallback stores in ufotoAdInfo. Both paths then fill the device, language
 * and country placeholders in the tracking and click URLs, set the ad as loaded, fire onLoaded and
 * then onShow, and report a show. The getters read ufotoAdInfo and return empty values until it is
 * set. registerViewForInteraction does nothing until isAdLoaded is true, so it must follow a
 * successful load.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.ad.utils.BitmapServerUtil;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;
import com.cydelor.ad.utils.JumpUtil;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;

public class NativeAdUfoto extends NativeAdBase {

    /**
     * Ad content from the cache or the server. loadAd, isInCache and UfotoAdCallback write it;
     * every getter and the click listener read it.
     */
    UfotoNativeAdInfo ufotoAdInfo;
    /**
     * Set to true only after ufotoAdInfo has been filled. Nothing in this class resets it, and
     * destroy leaves it unchanged.
     */
    boolean isAdLoaded;

    public NativeAdUfoto(Context context, String placementId) {
        super(context, placementId);
    }

    public NativeAdUfoto(Context context, AdItem.AdInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAd Ufoto loadAd PlacementId: %s", placementId);
        // The cache path calls the listener synchronously, before loadAd returns. The network path
        // calls it later, from UfotoAdCallback.
        if (isInCache()) {
            DebugUtil.logV("NativeAd Ufoto : %s user cache data and image", placementId);
            isAdLoaded = true;
            // Reads the cached ad again. Unlike UfotoAdCallback, this path does not save it back
            // to the cache.
            ufotoAdInfo = CommonUtil.getCacheAd(context, placementId);
            updateTrackUrl();
            adListener.onLoaded(this);
            adListener.onShow(this);
            reportAD(ADApiService.TYPE_SHOW);
            return;
        }
        RetrofitManager.setmBaseUrl("http://ads.example");
        ADApiService request = ADRetrofitManager.getInstance().create(ADApiService.class);
        // The request is keyed by placementId and the device's ISO language code. UfotoAdCallback
        // handles the response.
        Call<BaseModel<UfotoNativeAdInfo>> call = request.requestufotoAd(placementId, Locale.getDefault().getLanguage());
        call.enqueue(new UfotoAdCallback(this));
    }

    /**
     * Replaces the {DEVICE_ID}, {LANGUAGE} and {COUNTRY_CODE} placeholders in the tracking and
     * click URLs in place. The work is posted through UIUtils.postToSub because the advertising ID
     * lookup is a blocking call. Example: with locale en_US, ?l={LANGUAGE}&c={COUNTRY_CODE}
     * becomes ?l=en&c=US.
     */
    final void updateTrackUrl() {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                String language = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                // If the ID lookup throws, the device placeholder is replaced with an empty string
                // rather than left in the URL.
                String googleId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    googleId = adInfo.getId();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // The placeholders are replaced only once, so a second run finds none left and
                // changes nothing.
                if (!StringUtils.isEmpty(ufotoAdInfo.adTrackingUrl)) {
                    ufotoAdInfo.adTrackingUrl = ufotoAdInfo.adTrackingUrl
                            .replace("{DEVICE_ID}", googleId)
                            .replace("{LANGUAGE}", language)
                            .replace("{COUNTRY_CODE}", country);
                }
                if (!StringUtils.isEmpty(ufotoAdInfo.adHref)) {
                    ufotoAdInfo.adHref = ufotoAdInfo.adHref
                            .replace("{DEVICE_ID}", googleId)
                            .replace("{LANGUAGE}", language)
                            .replace("{COUNTRY_CODE}", country);
                }
            }
        });
    }

    /**
     * A show with a tracking URL requests that URL through HttpUtil 1000 ms after posting and
     * skips the server report. A click, or a show with no tracking URL, goes to reportUfotoAd, and
     * ReportCallback logs the result.
     */
    final void reportAD(int showOrClick) {
        //show
        if (showOrClick == ADApiService.TYPE_SHOW && !StringUtils.isEmpty(ufotoAdInfo.adTrackingUrl)) {
            UIUtils.postToSub(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.HTTPRequest(context, ufotoAdInfo.adTrackingUrl, "", null);
                }
            }, 1000);
            return;
        }
        ADApiService request = ADRetrofitManager.getInstance().create(ADApiService.class);
        Call<BaseModel<String>> call = request.reportUfotoAd(placementId, showOrClick);
        call.enqueue(new ReportCallback(this, showOrClick));
    }

    @Override
    public boolean isInCache() {
        // Without an AdInfo there is no cache setting to check, so the base class decides.
        if (adInfo == null) {
            return super.isInCache();
        }
        //check ufoto nativead data
        boolean isInCache = CommonUtil.isAdInCacheTime(context, placementId, adInfo.cache);
        // The ad counts as cached only when it is within its cache time and its big image, resized
        // to the screen width, can be decoded from the bitmap cache. If the image is missing, the
        // base class check decides.
        if (isInCache) {
            ufotoAdInfo = CommonUtil.getCacheAd(context, placementId);
            if (ufotoAdInfo == null) {
                // Cached time but no stored data returns false directly and skips the base class
                // check. ufotoAdInfo is then left null.
                return false;
            }

            Bitmap image = CachedBitmapFactory.decodeBitmapFromCache(context, BitmapServerUtil.getResizeBitmapUri(ufotoAdInfo.adBigImg, CommonUtil.getScreenWidth(context)));
            if (image != null) {
                return true;
            }
        }
        return super.isInCache();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isLoaded() {
        return isAdLoaded;
    }

    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        // Returns silently before a load, for a null binder, or when the binder holds no child
        // views; a root view alone is not enough.
        if (ufotoAdInfo == null || !isAdLoaded || viewBinder == null || viewBinder.views.size() == 0) {
            return;
        }
        // One listener is shared by the root and every bound view. A tap anywhere opens adHref,
        // notifies the listener and reports TYPE_CLICK to the server, because clicks never take
        // the tracking URL path.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jump(context, ufotoAdInfo.adHref);
                adListener.onClicked(NativeAdUfoto.this);
                reportAD(ADApiService.TYPE_CLICK);
            }
        };
        viewBinder.rootView.setOnClickListener(clickListener);
        for (View view : viewBinder.views) {
            // ViewBinder keeps a null entry for an id that is not found in the layout, so those
            // entries are skipped here.
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        if (ufotoAdInfo != null && !TextUtils.isEmpty(ufotoAdInfo.adSmallImg)) {
            // The icon URL is resized for the screen width by BitmapServerUtil. An empty
            // adSmallImg yields an empty string instead.
            return BitmapServerUtil.getResizeBitmapUri(ufotoAdInfo.adSmallImg, CommonUtil.getScreenWidth(context));
        }
        return "";
    }

    @Override
    public String getMainImageUrl() {
        if (ufotoAdInfo == null) {
            return "";
        }
        // Uses the same resized URL that isInCache checks in the bitmap cache. Unlike getIconUrl,
        // an empty adBigImg is still passed to BitmapServerUtil.
        return BitmapServerUtil.getResizeBitmapUri(ufotoAdInfo.adBigImg, CommonUtil.getScreenWidth(context));
    }

    @Override
    public String getTitle() {
        if (ufotoAdInfo != null && !TextUtils.isEmpty(ufotoAdInfo.adTitle)) {
            return ufotoAdInfo.adTitle;
        }
        return "";
    }

    @Override
    public String getCallToAction() {
        if (ufotoAdInfo != null && !TextUtils.isEmpty(ufotoAdInfo.adButton)) {
            return ufotoAdInfo.adButton;
        }
        return "";
    }

    @Override
    public String getDescription() {
        if (ufotoAdInfo != null && !TextUtils.isEmpty(ufotoAdInfo.adContent)) {
            return ufotoAdInfo.adContent;
        }
        return "";
    }

    @Override
    public View getMainImageView() {
        // Returns null when there is no ad data or the URL is empty. Otherwise the placeholder
        // image is set before CachedBitmapFactory.fillImageView is given the URL.
        String url = getMainImageUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageView mainImageView = new ImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PlaceHoldBitmap.setPlaceHoldImage(mainImageView);
        CachedBitmapFactory.fillImageView(mainImageView, url);
        return mainImageView;
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }
}
