/*
 * Serializable sticker entry whose getter returns imgurl through
 * ShopResourcePackageV2.getTransformedUrl, never raw.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * One sticker of a sticker package, as the shop server lists it.
 */
public class StickInfo implements Serializable {
    String imgurl;

    public String getImgurl() {
        return ShopResourcePackageV2.getTransformedUrl(imgurl);
    }
}
