/*
 * Feeds the shop manager page with packages the user has downloaded. For each of four categories
 * it starts a thread that reads the cached JSON the home presenter stores under the same keys,
 * without any network call, parses and filters it to downloaded packages with an index image, and
 * hands the list to the manager view from that thread.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerPagePresenterImpl extends BasePresenter {
    private static final String TAG = "ShopManagerPagePresenterImpl";
    protected IShopViews.IShopManagerPageView managerPageView = null;
    /**
     * Marks categories already sent by ensureResourceValideData.
     */
    protected Map<Integer, Boolean> categoryDelivered = new HashMap<>();

    public ShopManagerPagePresenterImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void registeListener(Object view) {
        if (view instanceof IShopViews.IShopManagerPageView) {
            managerPageView = (IShopViews.IShopManagerPageView) view;
        }
    }

    public void initialize() {
        requestReources(4);
        requestReources(7);
        requestReources(9);
        requestReources(16);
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
                    // An empty or missing cache gives a null list, so this page shows only what
                    // the home page has already fetched and stored.
                    String mCacheShopResourceV2WithStringResponse = (String) SharedPreferencesUtil.get(activity.getApplicationContext(), tag, "");
                    shopLists = getTransShopList(category, getShopResourcePackageV2(mCacheShopResourceV2WithStringResponse));
                } else {
                    shopLists = null;
                }

                if (managerPageView != null) {
                    // The list is delivered on every request, null included, while a view is
                    // registered.
                    managerPageView.onShopResourceInfoAttached(shopLists, category);
                }
            }
        }, TAG).start();
    }



    /**
     * Tags each package with the category, then drops, outside the filter category, packages
     * ResourceUtil finds in the assets, and, in every category, packages not in the downloaded
     * state or lacking an index image. Null input gives null; e.g. of a downloaded package, an
     * undownloaded one and a downloaded one without an image, only the first is kept.
     */
    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> shopResourcePackageV2List) {
        List<ShopResourcePackageV2> transShopList = null;
        if (shopResourcePackageV2List == null) {
            transShopList = null;
        } else {
            transShopList = new ArrayList<ShopResourcePackageV2>();
            for (ShopResourcePackageV2 shopResourcePackageV2 : shopResourcePackageV2List) {
                shopResourcePackageV2.setCategory(category);
                // 使用下载状态判断是否需要在管理页面显示

                if (category != ResourceInfo.SHOP_RESOURCE_CATE_FILTER && ResourceUtil.isResourceInAssert(activity.getApplicationContext(), shopResourcePackageV2)) {
                    continue;
                }

                // 防止仅仅在assert中的资源会显示到管理列表页面
                if (resourceManager.getShopResourceStatus(activity.getApplicationContext(), shopResourcePackageV2)
                        != ShopResourceManager.STATUS_DOWNLOADED
                        || TextUtils.isEmpty(shopResourcePackageV2.getIndexImgUrl())) {
                    continue;
                }
                transShopList.add(shopResourcePackageV2);
            }
        }
        return transShopList;
    }

    private void ensureResourceValideData(int category, ShopResourceResponseV2 shopResourceResponseV2) {
        // The first call for a category with a reply sends its filtered list and marks it; later
        // calls send null instead; nothing is sent if the reply or the view is null.
        boolean categoryHasRequesed = categoryDelivered.get(category) == null ? false : categoryDelivered.get(category);
        if (shopResourceResponseV2 != null && managerPageView != null) {
            if (categoryHasRequesed) {
                managerPageView.onShopResourceInfoAttached(null, category);
            } else {
                managerPageView.onShopResourceInfoAttached(getTransShopList(category, shopResourceResponseV2.getShoplist()), category);
                categoryDelivered.put(category, true);
            }
        }
    }
}
