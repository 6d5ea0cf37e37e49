/*
 * Holds one ShopResourcePackageV2, set through the constructor and read back through the getter,
 * with no other behaviour.
 */
package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ClearLock {
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    public ShopResourcePackageV2 getShopResourcePackageV2() {
        return this.mShopResourcePackageV2;
    }

    public ClearLock(ShopResourcePackageV2 shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

}
