/*
 * Carries one shop resource package as an event payload; the package is set once in the
 * constructor and read back through its getter.
 */
package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class UnLockEvent {
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    public UnLockEvent(ShopResourcePackageV2 shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ShopResourcePackageV2 getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }
}
