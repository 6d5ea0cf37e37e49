/*
 * Holds a product id together with the URL of its index image; both are fixed at construction.
 */
package com.melmemex.base;

public class PurchaseInfo {
    String productId;
    String indexImgUrl;

    public PurchaseInfo(String productId, String indexImgUrl) {
        this.productId = productId;
        this.indexImgUrl = indexImgUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }
}
