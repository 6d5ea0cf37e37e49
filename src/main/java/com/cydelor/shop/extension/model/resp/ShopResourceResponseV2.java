/*
 * Adds the page's list of resource packages, which getShoplist returns as held, possibly null.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * One page of the shop list of a category.
 */
public class ShopResourceResponseV2 extends BaseResponseV2 {
    List<ShopResourcePackageV2> shoplist = null;

    public List<ShopResourcePackageV2> getShoplist() {
        return shoplist;
    }

    @Override
    public String toString() {
        // Gives, for example, "code = 200, message = ok, shoplist.size = 3", with "null" in place
        // of the size when there is no list.
        return super.toString() + ", shoplist.size = " + (shoplist == null ? "null" : shoplist.size());
    }
}
