/*
 * Finds shop packages to recommend for a category: the JSON for the category is read from
 * preferences under its own recommend key, refreshed through ApiManager's recommend call once a
 * day or when nothing is cached, parsed, then filtered to recommended packages that are not yet
 * downloaded. The result goes to the registered recommend view, either from a new thread via
 * requestReourcesAsync or on the caller's thread via requestReources. The recommend keys differ
 * from the home page keys, so this cache and its daily stamp are kept apart from the home page's.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.List;

public class ShopResourceRecommendPresenter extends BasePresenter {
    private static final String TAG = "ShopResourceRecommendPresenter";

    private IShopViews.IShopResourceRecommendView mIShopResourceRecommendView = null;

    public ShopResourceRecommendPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 注册监听器回调
     */
    @Override
    public void registeListener(Object view) {
        if (view instanceof IShopViews.IShopResourceRecommendView) {
            mIShopResourceRecommendView = (IShopViews.IShopResourceRecommendView) view;
        }
    }

    /**
     * Unlike the other presenters, a null or empty input gives null. Only packages marked
     * recommended are kept and tagged with the category; any the resource manager reports as
     * downloaded are then dropped, e.g. five packages with three recommended, one of them
     * downloaded, leave two.
     */
    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> shopResourcePackageV2List) {
        List<ShopResourcePackageV2> transShopList = null;
        if (shopResourcePackageV2List == null || shopResourcePackageV2List.isEmpty()) {
            transShopList = null;
        } else {
            transShopList = new ArrayList<>();
            for (ShopResourcePackageV2 shopResourcePackageV2 : shopResourcePackageV2List) {
                if (!shopResourcePackageV2.isRecommended()) {
                    continue;
                }

                shopResourcePackageV2.setCategory(category);

                // 已下载的资源不再推荐
                if (resourceManager.getShopResourceStatus(activity,shopResourcePackageV2)
                        == ShopResourceManager.STATUS_DOWNLOADED) {
                    continue;
                }
                transShopList.add(shopResourcePackageV2);
            }
        }
        return transShopList;
    }

    /**
     * 在当前线程中同步获取数据，可能会请求网络
     */
    public void requestReources(final int category) {
        requestRecommendReourcesWithStringResponse(category);
    }

    public void requestReourcesAsync(final int category) {
        // Returns at once; the list arrives later through the view from a new named thread.
        requestRecommendReourcesWithStringResponseAsync(category);
    }

    private void requestRecommendReourcesWithStringResponseAsync(final int category) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ShopResourcePackageV2> shopLists;
                String tag = null;
                // The font, graffiti and particle categories have recommend keys only here, not
                // on the home or manager pages.
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    tag = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    tag = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    tag = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
                    tag = "sp_key_shop_page_simple_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
                    tag = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
                    tag = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
                    tag = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
                }
                if (!TextUtils.isEmpty(tag)) {
                    String mCacheShopResourceV2WithStringResponse = (String) SharedPreferencesUtil.get(activity.getApplicationContext(), tag, "");
                    // A fetch runs on a new day for this key or when nothing is cached. If it
                    // throws, the cached string is still used; if it returns empty, that empty
                    // string replaces the cached one for this call, so the view gets null, while
                    // the stored copy stays for the next call.
                    if (isNeedUpdateData(tag) || TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                        try {
                            mCacheShopResourceV2WithStringResponse = apiManager.getShopResourceV2WithStringResponseRecommend(
                                    activity.getApplicationContext(), category, 1);
                            // Only a non-empty reply is written back, so an empty one never erases
                            // the stored cache.
                            if (!TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                                SharedPreferencesUtil.put(activity.getApplicationContext(), tag, mCacheShopResourceV2WithStringResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Parsed packages go through the recommend filter; a null result reaches the
                    // view as null.
                    shopLists = getTransShopList(category, getShopResourcePackageV2(mCacheShopResourceV2WithStringResponse));
                } else {
                    shopLists = null;
                }

                // The view, if registered, is called from the worker thread.
                if (mIShopResourceRecommendView != null) {
                    mIShopResourceRecommendView.onShopResourceInfoAttached(shopLists, category);
                }
            }
        }, TAG).start();
    }

    /**
     * Same key table, fetch rule and filter as the async variant, executed on the calling thread.
     */
    private void requestRecommendReourcesWithStringResponse(final int category) {
        final List<ShopResourcePackageV2> shopLists;
        String tag = null;
        if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            tag = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            tag = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            tag = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            tag = "sp_key_shop_page_simple_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            tag = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            tag = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            tag = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
        }
        if (!TextUtils.isEmpty(tag)) {
            String mCacheShopResourceV2WithStringResponse = (String) SharedPreferencesUtil.get(
                    activity.getApplicationContext(), tag, "");
            // Because the fetch may happen here, the caller waits for it; with a cache present and
            // the same day, no ApiManager call is made.
            if (isNeedUpdateData(tag) || TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                try {
                    mCacheShopResourceV2WithStringResponse = apiManager.getShopResourceV2WithStringResponseRecommend(
                            activity.getApplicationContext(), category, 1);
                    if (!TextUtils.isEmpty(mCacheShopResourceV2WithStringResponse)) {
                        SharedPreferencesUtil.put(activity.getApplicationContext(), tag,
                                mCacheShopResourceV2WithStringResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            shopLists = getTransShopList(category,
                    getShopResourcePackageV2(mCacheShopResourceV2WithStringResponse));
        } else {
            shopLists = null;
        }

        // The callback happens before this method returns, on the caller's thread.
        if (mIShopResourceRecommendView != null) {
            mIShopResourceRecommendView.onShopResourceInfoAttached(shopLists, category);
        }
    }
}
