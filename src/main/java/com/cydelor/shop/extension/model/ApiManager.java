/*
 * Wraps the shop service HTTP API in four ways. Retrofit calls report through a Callback on
 * enqueue, one detail lookup blocks, two hand-built URL requests return raw response text, and the
 * banner list is read from Firebase Remote Config rather than the network. setUseBetaHost builds
 * the shared Retrofit client and IShopService and records the matching host. It must therefore run
 * before any method that uses mService, and the string requests follow whichever host it picked.
 * Paged requests always ask for MAX_COUNT_EVERY_PAGE items and send version 999 in debug builds
 * instead of VERSON_LEVEL.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.util.CommonConfig;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.HttpUtil;
import com.cydelor.service.Param;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV1;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.StickCategoryResourceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务端接口调用封装类
 */
public class ApiManager {

    /**
     * Version sent with paged requests in release builds; debug builds send 999 instead.
     */
    private static final int VERSON_LEVEL = 113;
    private static final String HOST = "http://app.shop-service.example/";
    /**
     * Base for the hand-built URLs; setUseBetaHost keeps it equal to the Retrofit base URL.
     */
    private static String mHost = HOST;

    private static Retrofit mRetrofitInstance = null;
    private static ApiManager mInstance = null;
    /**
     * Assigned only in setUseBetaHost, and every Retrofit-based method dereferences it.
     */
    private static IShopService mService = null;

    private static final String BETA = "http://beta.shop-service.example/";
    private static final String ACTION = "shop/list";
    private static final char SPERCHAR = '&';
    private static final String VER = "ver";
    private static final String CT = "ct";
    private static final String PAGE = "page";
    private static final String PAGECOUNT = "pageCount";
    private static final String TIPTYPE = "tipType";
    private static final String APPID = "appid";
    private static final String COUNTRYCODE = "countryCode";
    /**
     * Page size used by every paged request, both the Retrofit and the hand-built ones.
     */
    private static final int MAX_COUNT_EVERY_PAGE = 100; // 最大数据条数

    public static ApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new ApiManager();
        }
        return mInstance;
    }

    public void setUseBetaHost(boolean userBetaHost) {
        // Each call replaces the client and the service. Calls already enqueued stay on the old
        // instance, and later calls go to the newly chosen host with a 30-second connect timeout.
        mRetrofitInstance = new Retrofit.Builder()
            .baseUrl(userBetaHost ? BETA : HOST)
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build())
            .build();

        mService = mRetrofitInstance.create(IShopService.class);
        mHost = userBetaHost ? BETA : HOST;
    }

    /***
     * 获取首页信息流资源
     * @param page 请求页面
     * @param callback 请求结果返回通知
     */
    public void getShopHomePageBannerResource(int page, Callback<ShopHomePageBannerResourceResponse> callback) {
        // Language code of the default locale, passed as the first argument of the banner request.
        String language = Locale.getDefault().getLanguage();
        mService.getShopHomePageBannerResource(language, CommonUtil.DEBUG ? 999 : VERSON_LEVEL, page, MAX_COUNT_EVERY_PAGE)
            .enqueue(callback);
    }

    public interface FirebaseDataResultListeren {
        void onDataResult(List<ShopHomePageBanner> carousels);
    }

    /**
     * Reads up to three carousel slots from Remote Config, each made of an id key and a thumbnail
     * key, and keeps them in slot order 1 to 3. A slot is skipped when its id is empty or parses
     * to null. The listener is called synchronously, possibly with an empty list.
     */
    public void getShopHomePageBannerResource(FirebaseDataResultListeren callback) {
        List<ShopHomePageBanner> carousels = new ArrayList<>();
        String firebaseCarousel1 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_1_id");
        String radiusCornerUrl1 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_1_thumb");
        if (!TextUtils.isEmpty(firebaseCarousel1) && getShopHomePageBanner(firebaseCarousel1, radiusCornerUrl1) != null) {
            carousels.add(getShopHomePageBanner(firebaseCarousel1, radiusCornerUrl1));
        }
        String firebaseCarousel2 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_2_id");
        String radiusCornerUrl2 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_2_thumb");
        if (!TextUtils.isEmpty(firebaseCarousel2)) {
            ShopHomePageBanner carousel = getShopHomePageBanner(firebaseCarousel2, radiusCornerUrl2);
            if (carousel != null) {
                carousels.add(carousel);
            }
        }
        String firebaseCarousel3 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_3_id");
        String radiusCornerUrl3 = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_shop_banner_carousel_3_thumb");
        if (!TextUtils.isEmpty(firebaseCarousel3)) {
            ShopHomePageBanner carousel = getShopHomePageBanner(firebaseCarousel3, radiusCornerUrl3);
            if (carousel != null) {
                carousels.add(carousel);
            }
        }
        callback.onDataResult(carousels);
    }

    /**
     * Parses id text of the form "(shopId,category)". For "(12,3)" the indices are 0, 3 and 5,
     * which gives shopId "12" and category "3". The thumbnail URL is stored as actIcon unchanged.
     * A slicing exception, such as a missing comma, happens before the banner is built, so null is
     * returned.
     */
    private ShopHomePageBanner getShopHomePageBanner(String firebaseCarousel, String radiusCornerUrl) {
        ShopHomePageBanner carousel = null;
        try {
            int startShopIndex = firebaseCarousel.indexOf("(");
            int middleIndex = firebaseCarousel.indexOf(",");
            int endCategoryIndex = firebaseCarousel.lastIndexOf(")");
            String shopId = firebaseCarousel.substring(startShopIndex + 1, middleIndex);
            String category = firebaseCarousel.substring(middleIndex + 1, endCategoryIndex);
            carousel = new ShopHomePageBanner();
            carousel.shopId = Integer.valueOf(shopId);
            carousel.category = Integer.valueOf(category);
            carousel.actIcon = radiusCornerUrl;
            Log.e("BannerDebug","************");
            Log.e("BannerDebug","shopId:" + carousel.shopId);
            Log.e("BannerDebug","category:" + carousel.category);
            Log.e("BannerDebug","actIcon:" + carousel.actIcon);
        } catch (Exception e) {
        }
        return carousel;
    }

    /***
     * 获取资源信息流
     * @param ct 资源类别
     * @param page 请求页面
     * @param callback 请求结果返回通知
     */
    public void getShopResourceV1(int ct, int page, Callback<ShopResourceResponseV1> callback) {
        // This service method takes the page size first, unlike getShopResourceV2, which passes it
        // last.
        mService.getShopResourceV1(MAX_COUNT_EVERY_PAGE, ct, CommonUtil.DEBUG ? 999 : VERSON_LEVEL, page).enqueue(callback);
    }

    /**
     * 获取贴图
     *
     * @param categoryId
     * @param callback   请求结果返回通知
     */
    public void getStickCategoryResource(int categoryId, Callback<StickCategoryResourceResponse> callback) {
        mService.getStickCategoryResource(categoryId).enqueue(callback);
    }

    /**
     * 获取资源信息流
     *
     * @param ct
     * @param page     请求页面
     * @param callback 请求结果返回通知
     */
    public void getShopResourceV2(int ct, int page, Callback<ShopResourceResponseV2> callback) {
        // Same page size and version rule as V1, with the arguments in a different order.
        mService.getShopResourceV2(ct, CommonUtil.DEBUG ? 999 : VERSON_LEVEL, page, MAX_COUNT_EVERY_PAGE).enqueue(callback);
    }

    /**
     * 获取资源信息流，返回结果为String类型
     *
     * @param cxt 上下文
     * @param ct         模板类型
     * @param page       第几页
     * @return 以String返回的结果
     */
    public String getShopResourceV2WithStringResponse(Context cxt, int ct, int page) {
        // Builds the query from mHost instead of going through mService. The Params are joined
        // with '&' in the order appid, ct, ver, page, pageCount.
        StringBuffer httpRequestUrl = new StringBuffer(mHost + ACTION + "?")
            .append(new Param(APPID, 1).toString())
            .append(SPERCHAR).append(new Param(CT, ct).toString())
            .append(SPERCHAR).append(new Param(VER, CommonUtil.DEBUG ? 999 : VERSON_LEVEL).toString())
            .append(SPERCHAR).append(new Param(PAGE, page).toString())
            .append(SPERCHAR).append(new Param(PAGECOUNT, MAX_COUNT_EVERY_PAGE).toString());

        String countryCode = CommonConfig.getInstance(cxt).getCountryCode();
        // countryCode is appended only when non-empty, so the parameter is left out when none is
        // configured.
        if (!TextUtils.isEmpty(countryCode)) {
            httpRequestUrl.append(SPERCHAR).append(new Param(COUNTRYCODE, countryCode).toString());
        }
        String httpUrlStr = httpRequestUrl.toString();
        Log.e("ShopDebug", "httpRequestUrl = " + httpUrlStr);

        // Returns HttpUtil.HTTPRequest's result directly, passing null for its last two arguments.
        return HttpUtil.HTTPRequest(cxt, httpUrlStr, null, null);
    }

    /**
     * 获取资源信息流，返回结果为String类型, 请求带tipType=1，用于获取推荐内容
     *
     * @param cxt 上下文
     * @param ct         模板类型
     * @param page       第几页
     * @return 以String返回的结果
     */
    public String getShopResourceV2WithStringResponseRecommend(Context cxt, int ct, int page) {
        // Same query as getShopResourceV2WithStringResponse, plus tipType=1 placed after pageCount
        // and before the optional countryCode.
        StringBuffer httpRequestUrl = new StringBuffer(mHost + ACTION + "?")
            .append(new Param(APPID, 1).toString())
            .append(SPERCHAR).append(new Param(CT, ct).toString())
            .append(SPERCHAR).append(new Param(VER, CommonUtil.DEBUG ? 999 : VERSON_LEVEL).toString())
            .append(SPERCHAR).append(new Param(PAGE, page).toString())
            .append(SPERCHAR).append(new Param(PAGECOUNT, MAX_COUNT_EVERY_PAGE).toString())
            .append(SPERCHAR).append(new Param(TIPTYPE, 1).toString());

        String countryCode = CommonConfig.getInstance(cxt).getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            httpRequestUrl.append(SPERCHAR).append(new Param(COUNTRYCODE, countryCode).toString());
        }
        String httpUrlStr = httpRequestUrl.toString();
        Log.e("ShopDebug", "httpRequestUrl = " + httpUrlStr);

        return HttpUtil.HTTPRequest(cxt, httpUrlStr, null, null);
    }

    /***
     *  获取商店资源详情
     * @param shopId 商店资源编号
     * @param callback 请求结果返回通知
     */
    public void getShopDetailReource(int shopId, Callback<ShopDetailResourceResponse> callback) {
        mService.getShopDetailReource(shopId).enqueue(callback);
    }

    /***
     *  获取商店资源详情
     * @param shopId 商店资源编号
     */
    public ShopResourcePackageV2 getShopDetailReource(int shopId) throws IOException {
        // execute() blocks the calling thread until the response arrives, so this overload must
        // not run on the main thread. Transport errors surface as IOException.
        Response<ShopDetailResourceResponse> response = mService.getShopDetailReource(shopId).execute();
        // Returns null unless there is a body that reports isConnectSuccessful, so a null result
        // covers both a failed call and a missing body.
        if (response != null && response.body() != null && response.body().isConnectSuccessful()) {
            return response.body().getData();
        } else {
            return null;
        }
    }

    /***
     * 获取商店榜单new标志
     * @param callback 请求结果返回通知
     */
    public void getShopResourceNewHint(Callback<ShopResourceNewHintResponse> callback) {
        mService.getShopResourceNewHint().enqueue(callback);
    }

    /***
     * 获取编辑页贴纸new标志
     * @param callback 请求结果返回通知
     */
    public void getEditorStickerNewHint(Callback<ShopResourceNewHintResponse> callback) {
        mService.getEditorStickerNewHint().enqueue(callback);
    }
}
