/*
 * Declares three callback interfaces that a view implements to receive lists of shop resource
 * packages for a category id; the home page view also receives banner lists and a category's
 * new-tag tip, given as a show flag plus left and right text.
 */
package com.cydelor.shop.extension.view;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class IShopViews {


  public interface IShopHomePageView {
    void onShopResourceInfoAttached(List<ShopResourcePackageV2> infoList, int cateId);

    void onShopResourceBannerInfoAttached(List<ShopHomePageBanner> infoList);

    void onShopCategoryNewTagInfoAttached(int resCate, boolean show_tip, String tip_left, String tip_right);
  }

  public interface IShopResourceRecommendView {
    void onShopResourceInfoAttached(List<ShopResourcePackageV2> infoList, int cateId);
  }

  public interface IShopManagerPageView {
    void onShopResourceInfoAttached(List<ShopResourcePackageV2> infoList, int cateId);
  }
}
