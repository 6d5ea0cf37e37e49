/*
 * Drives the shop home page. initialize shows cached banners at once, refreshes them from
 * ApiManager when needed, then starts a background request for each of four categories. Each
 * request reads the category's cached JSON, shows placeholders if none exists, fetches fresh JSON
 * when the day changed or the cache is empty, filters the parsed packages, and reports new-tag
 * state and the list to the view from its worker thread. registeListener must run before
 * initialize, since every step skips a null view.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopHomePagePresenterImpl extends BasePresenter {
    /**
     * Category whose list is delivered at most once and only when non-empty; the constructor
     * always replaces the initial 4.
     */
    private int mDefaultCategory = 4;
    protected IShopViews.IShopHomePageView homePageView = null;

    Map<Integer, Boolean> categoryDelivered = new HashMap<>(4);
    /**
     * When true, every category follows the once-only, non-empty delivery rule of the default
     * category; once set it stays for all later requests.
     */
    boolean forceRequest = false;

    public ShopHomePagePresenterImpl(Activity activity, int mDefaultCategory) {
        super(activity);
        this.mDefaultCategory = mDefaultCategory;
    }

    /**
     * Tags every package with the category, even ones it drops, and keeps only those with an index
     * image; outside the filter category it also drops packages ResourceUtil finds in the assets.
     * Null gives null. E.g. one imageless, one in-assets and one plain package leave two for the
     * filter category but one otherwise.
     */
    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> shopResourcePackageV2List) {
        List<ShopResourcePackageV2> transShopList = null;
        if (shopResourcePackageV2List == null) {
            transShopList = null;
        } else {
            transShopList = new ArrayList<>();
            for (ShopResourcePackageV2 packageV1 : shopResourcePackageV2List) {
                packageV1.setCategory(category);
                if (TextUtils.isEmpty(packageV1.getIndexImgUrl())) {
                    continue;
                }

                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER || !ResourceUtil.isResourceInAssert(activity.getApplicationContext(), (packageV1))) {
                    transShopList.add(packageV1);
                }
            }
        }
        return transShopList;
    }

    @Override
    public void registeListener(Object view) {
        if (view instanceof IShopViews.IShopHomePageView) {
            homePageView = (IShopViews.IShopHomePageView) view;
        }
    }

    public void initialize() {
        ShopHomePageBannerResourceResponse shpc = SharedPreferencesUtil.getObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2018_3_11", ShopHomePageBannerResourceResponse.class);
        if (shpc != null && homePageView != null) {
            homePageView.onShopResourceBannerInfoAttached(shpc.getData());
        }

        // Refreshes when there is no cache or its list is empty; because of short-circuiting,
        // isNeedUpdateData runs, and stamps today, only when a cached object with a null or
        // non-empty list exists.
        if (shpc == null || (shpc.getData() != null && shpc.getData().isEmpty()) || isNeedUpdateData("sp_key_shop_page_banner_2018_3_11")) {
            apiManager.getShopHomePageBannerResource(new ApiManager.FirebaseDataResultListeren() {
                @Override
                public void onDataResult(List<ShopHomePageBanner> datas) {
                    if (datas != null && datas.size() >0) {
                        // The cache is rewritten only while a view is registered, so a result
                        // arriving with no view is neither shown nor saved.
                        if (homePageView != null) {
                            homePageView.onShopResourceBannerInfoAttached(datas);
                            ShopHomePageBannerResourceResponse newShpc = new ShopHomePageBannerResourceResponse();
                            newShpc.setData(datas);
                            SharedPreferencesUtil.putObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2018_3_11", newShpc);
                        }
                    } else {
                        if (homePageView != null) {
                            homePageView.onShopResourceBannerInfoAttached(null);
                        }
                    }
                }
            });
        }

        requestReources(4);
        requestReources(7);
        requestReources(9);
        requestReources(16);
    }

    /**
     * The flag is assigned after the request thread is started, and it stays set for every later
     * request on this presenter.
     */
    public void requestReources(int category,  boolean forceRequest){
        requestReources(category);
        this.forceRequest = forceRequest;
    }

    public void requestReources(int category) {
        requestReourcesWithStringResponse(category);
    }

    public void requestReourcesWithStringResponse(final int category) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ShopResourcePackageV2> shopLists;
                String tag = null;
                // Only the filter, sticker, collage and makeup categories have a cache key; any
                // other category yields a null list.
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    tag = "sp_key_shop_page_filter_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    tag = "sp_key_shop_page_sticker_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    tag = "sp_key_shop_page_collageex_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
                    tag = "sp_key_shop_page_simple_2018_3_11";
                }

                if (!TextUtils.isEmpty(tag)) {
                    String mCacheShopResourceV2WithStringResponse = (String) SharedPreferencesUtil.get(activity.getApplicationContext(), tag, "");
                    // With no cached JSON the view first gets four placeholder packages, then the
                    // real list further down.
                    if (TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                        getDefaultConfigByCategory(category);
                    }

                    // A fetch runs when this key's day stamp differs from today or nothing is
                    // cached; a failed or empty fetch keeps the previous cached string, so the
                    // list falls back to the last good response.
                    if (isNeedUpdateData(tag) || TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                        try {
                            String freshResponse = apiManager.getShopResourceV2WithStringResponse(
                                    activity.getApplicationContext(), category, 1);
                            if (!TextUtils.isEmpty(freshResponse)) {
                                mCacheShopResourceV2WithStringResponse = freshResponse;
                                SharedPreferencesUtil.put(activity.getApplicationContext(), tag, mCacheShopResourceV2WithStringResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    shopLists = getTransShopList(category, getShopResourcePackageV2(mCacheShopResourceV2WithStringResponse));
                } else {
                    shopLists = null;
                }

                categoryNewTagLogic(category, shopLists);

                if (homePageView != null) {
                    // The default category, or any category once forceRequest is set, is delivered
                    // only the first time a non-empty list arrives; later results, and null or
                    // empty ones, are dropped. Other categories are delivered on every request,
                    // null included.
                    if (forceRequest || mDefaultCategory == category) {
                        if (shopLists != null && !shopLists.isEmpty()) {
                            Boolean aBoolean = categoryDelivered.get(category);
                            if (aBoolean == null || !aBoolean) {
                                homePageView.onShopResourceInfoAttached(shopLists, category);
                                categoryDelivered.put(category, true);
                            }
                        }
                    } else {
                        homePageView.onShopResourceInfoAttached(shopLists, category);
                    }
                }
            }
        }, "ShopHomePagePresenterImpl").start();
    }

    /**
     * Fingerprints the category's new-tagged titles and flags them as new when the fingerprint
     * differs from the string stored under spkey_shop_newtag_ plus the category: new titles A and
     * B give AB, so a stored A shows the tag and a stored AB does not. An empty fingerprint never
     * shows it. Nothing is stored here; the key and fingerprint go to the view.
     */
    private void categoryNewTagLogic(int category, List<ShopResourcePackageV2> shopLists) {
        final String shopResourcePackageV2NewtagKey = generateSpValue(shopLists);
        final String categoryNewTagUniqueKey = "spkey_shop_newtag_" +
                category;
        boolean shouldShowNewTagToUser = false;
        if (!TextUtils.isEmpty(shopResourcePackageV2NewtagKey)) {
            String mCacheShopResourceV2NewtagWithStringResponse = (String) SharedPreferencesUtil.get(
                    activity.getApplicationContext(), categoryNewTagUniqueKey, "");
            if (!shopResourcePackageV2NewtagKey.equals(mCacheShopResourceV2NewtagWithStringResponse)) {
                shouldShowNewTagToUser = true;
            }
        }

        if (homePageView != null) {
            homePageView.onShopCategoryNewTagInfoAttached(category, shouldShowNewTagToUser,
                    categoryNewTagUniqueKey, shopResourcePackageV2NewtagKey);
        }
    }

    /**
     * Joins, in list order, the titles of packages marked new; null or no new packages give an
     * empty string.
     */
    private String generateSpValue(List<ShopResourcePackageV2> shopLists) {
        String shopResourcePackageV2NewtagKey = "";
        if (shopLists != null) {
            for (ShopResourcePackageV2 shopResourcePackageV2 : shopLists) {
                if (shopResourcePackageV2.isNewTag()) {
                    shopResourcePackageV2NewtagKey += shopResourcePackageV2.getTitle();
                }
            }
        }
        return shopResourcePackageV2NewtagKey;
    }

    /**
     * Builds four fresh placeholder packages tagged with the category and hands them to the view
     * on the calling worker thread; nothing is cached.
     */
    private void getDefaultConfigByCategory(final int category) {
        final List<ShopResourcePackageV2> shopLists = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            ShopResourcePackageV2 shopResourcePackageV2 = new ShopResourcePackageV2();
            shopResourcePackageV2.setCategory(category);
            shopResourcePackageV2.initDefaultValues();
            shopLists.add(shopResourcePackageV2);
        }

        // 处理回调 首页加载时如果没有缓存数据。则使用本地默认数据
        if (homePageView != null) {
            homePageView.onShopResourceInfoAttached(shopLists, category);
        }
    }
}
