/*
 * Adds one resource package to the common code and message. getData stays null when no package was
 * filled in.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * One shop resource with its details (a sticker package lists its stickers).
 */
public class ShopDetailResourceResponse extends BaseResponseV2 {
    ShopResourcePackageV2 data = null;

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
