/*
 * Declares the Retrofit endpoints for the shop backend: paged resource lists, new-item flags,
 * home-page banners, one resource's details and a sticker category. Each method only builds a
 * Call; nothing is sent until the caller executes or enqueues it.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV1;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.StickCategoryResourceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IShopService {

    // 获得云端的贴纸，滤镜，素材列表
    @GET("shop/timeline?appid=1")
    Call<ShopResourceResponseV1> getShopResourceV1(
            @Query("count") int count, @Query("page") int page,
            @Query("ver") int version, @Query("ct") int ct);

    // 获得云端的贴纸，滤镜，素材列表
    @GET("shop/list?appid=1")
    Call<ShopResourceResponseV2> getShopResourceV2(
            @Query("ct") int ct, @Query("ver") int version,
            @Query("page") int page, @Query("pageCount") int count, @Query("tipType") int tipType);

    /**
     * Same request as the overload above minus tipType, so the server receives only ct, ver, page
     * and pageCount besides the fixed appid.
     */
    @GET("shop/list?appid=1")
    Call<ShopResourceResponseV2> getShopResourceV2(
            @Query("ct") int ct, @Query("ver") int version,
            @Query("page") int page, @Query("pageCount") int count);

    /**
     * Takes no parameters and shares its response type with getEditorStickerNewHint.
     */
    @GET("shop/newFlag")
    Call<ShopResourceNewHintResponse> getShopResourceNewHint();

    @GET("shop/editorNewFlag")
    Call<ShopResourceNewHintResponse> getEditorStickerNewHint();

    /**
     * Unlike the shop list calls, which send ver, this one sends the version under the name
     * version, and it adds a language string.
     */
    @GET("activityApi/listActivityBanner")
    Call<ShopHomePageBannerResourceResponse> getShopHomePageBannerResource(
            @Query("language") String language,
            @Query("version") int version, @Query("page") int page, @Query("pageCount") int count);

    @GET("shop/shopOne")
    Call<ShopDetailResourceResponse> getShopDetailReource(@Query("id") int resourceId);

    @GET("shop/maps")
    Call<StickCategoryResourceResponse> getStickCategoryResource(@Query("id") int cid);


}
