/*
 * Adds a list of home-page banners to BaseResponseV2; the home presenter stores one in preferences
 * as its banner cache. toString gives the list size, or null when no list is set.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;

import java.util.List;

public class ShopHomePageBannerResourceResponse extends  BaseResponseV2 {
    List<ShopHomePageBanner> data = null;

    public List<ShopHomePageBanner> getData() {
        return data;
    }

    public void setData(List<ShopHomePageBanner> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return super.toString() + ", data.size = "  + (data == null ? "null" : data.size());
    }

}
