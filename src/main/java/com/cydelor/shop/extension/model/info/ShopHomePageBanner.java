/*
 * Serializable banner data. Its image getters return the stored urls after
 * ShopResourcePackageV2.getTransformedUrl, not the raw fields.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * One banner of the shop's home page: the shop resource it opens (id and category) and its image.
 */
public class ShopHomePageBanner implements Serializable {
    public int shopId;
    public int category;
    public String actIcon;
    /**
     * Package-private, so outside this package it is read only through its transforming getter.
     */
    String detailImgUrl;

    public int getShopId() {
        return shopId;
    }

    public int getCategory() {
        return category;
    }

    public String getActIcon() {
        return ShopResourcePackageV2.getTransformedUrl(actIcon);
    }

    public String getDetailImgUrl() {
        return ShopResourcePackageV2.getTransformedUrl(detailImgUrl);
    }
}
