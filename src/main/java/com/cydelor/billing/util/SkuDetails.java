/*
 * Parses a product's JSON once, in the constructor, into final fields, so a SkuDetails never
 * changes after it is created. The raw JSON is kept and shown by toString.
 */
package com.cydelor.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it (from the DETAILS_LIST of a sku details query).
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Only text that is not a JSON object throws here. Missing keys become empty strings, so a
        // product without productId gets an empty sku.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        // Read from the JSON and kept separate from the itemType the caller passed in; the two are
        // never compared.
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
