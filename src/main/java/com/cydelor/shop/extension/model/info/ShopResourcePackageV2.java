/*
 * Holds one shop item's detail, including the list of stickers it contains, as serializable
 * fields. Getters URL-decode the stored strings. The image and package URLs then also pass through
 * getTransformedUrl, which prefixes relative shop paths with a fixed host. getResourceInfo copies
 * the decoded values into a ResourceInfo, and initDefaultValues gives the string fields empty
 * values so the decoding getters do not hit null.
 */
package com.cydelor.shop.extension.model.info;

import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.LocalizedString;
import com.cydelor.shop.ServerLocalizedString;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

/**
 * 商品详情信息类。新增详情信息，包括：贴纸列表
 */
public class ShopResourcePackageV2 implements Serializable {
    /**
     * Paths starting with either prefix below are treated by getTransformedUrl as relative to this
     * host.
     */
    private static final String SHOP_RES_HOST = "https://static-files.example/";
    private static final String SHOP_RES = "shop/";
    private static final String SHOP_RES_STYLE_2 = "package/";

    int category;

    int shoptype;
    /**
     * Becomes true only through initDefaultValues, and isDefaultType reports it.
     */
    boolean defaultValue = false;
    int id;
    String productId;
    String eventname;
    String title;
    String description;
    int shopTipType;
    int tipType;
    String indexImgUrl;
    String imgurl;
    String thumburl;
    String packageurl;
    String detailImgUrl;//详情图
    int isRecommended;
    int status;
    /**
     * May be null; the sticker download then fetches the detail again by id.
     */
    List<StickInfo> stickerThumbList;


    public void initDefaultValues() {
        // Empty strings keep the decoding getters from throwing. detailImgUrl stays null, which
        // getDetailImgUrl handles, and getTransformedUrl returns "" unchanged.
        defaultValue = true;
        description = "";
        packageurl = "";
        thumburl = "";
        imgurl = "";
        indexImgUrl = "";
        description = "";
        title = "";
        eventname = "";
    }

    public boolean isDefaultType() {
        return defaultValue;
    }

    public int getId() {
        return id;
    }

    public int getShoptype() {
        return shoptype;
    }

    public String getProductId() {
        return "effects_package_001";
    }

    public int getTipType() {
        return tipType;
    }

    public int getRecommended() {
        return isRecommended;
    }

    public String getEventname() {
        // URLDecoder.decode turns '+' into a space and throws NullPointerException on null. Every
        // decoding getter below except getDetailImgUrl therefore needs a non-null field.
        return URLDecoder.decode(eventname);
    }

    public String getTitle() {
        // getENTitle below decodes the same field but asks ServerLocalizedString for its English
        // form.
        return new LocalizedString(URLDecoder.decode(title)).getString();
    }

    public String getENTitle() {
        return new ServerLocalizedString(URLDecoder.decode(title)).getString(Locale.ENGLISH);
    }


    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public int getShopTipType() {
        return tipType;
    }
    public String getIndexImgUrl() {
        // Decoding happens before the prefix check, so an encoded relative path such as
        // "shop%2Fa.png" becomes "shop/a.png" and then gets the host prefix.
        return getTransformedUrl(URLDecoder.decode(indexImgUrl));
    }

    public String getImgurl() {
        return getTransformedUrl(URLDecoder.decode(imgurl));
    }

    public String getThumburl() {
        return getTransformedUrl(URLDecoder.decode(thumburl));
    }

    public String getPackageurl() {
        return getTransformedUrl(URLDecoder.decode(packageurl));
    }

    public String getDetailImgUrl() {
        return getTransformedUrl(detailImgUrl == null ? null : URLDecoder.decode(detailImgUrl));
    }

    public List<StickInfo> getStickerThumbList() {
        return stickerThumbList;
    }

    public int getStatus() {
        return status;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Only this object's category picks the rule, and the argument is cast without a type check,
     * so it must be a non-null ShopResourcePackageV2.
     */
    @Override
    public boolean equals(Object o) {
        // a collage compares by id, the others by event name
        if (this.category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            return (this.getId() == ((ShopResourcePackageV2) o).getId());
        } else {
            return (this.getEventname()).equals(((ShopResourcePackageV2)o).getEventname());
        }
    }

    @Override
    public String toString() {
        // The sticker list is shown by its size only, or as "null".
        return "id = " + id + "， "
                + "shoptype = " + shoptype + ", "
                + "eventname = " + eventname + ", "
                + "title = " + title + ", "
                + "description = " + description + ", "
                + "tipType = " + tipType + ", "
                + "indexImgUrl = " + indexImgUrl + ", "
                + "imgurl = " + imgurl + ", "
                + "thumburl = " + thumburl + ", "
                + "packageurl = " + packageurl + ", "
                + "detailImagUrl = " + detailImgUrl + ", "
                + "stickerThumbList = " + (stickerThumbList == null ? "null" : stickerThumbList.size())
                ;
    }


    /**
     * For example, "shop/a.png" or "package/b.zip" get the host prepended, while null, "" and any
     * other string, including one that already has a scheme, are returned as given.
     */
    public static String getTransformedUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith(SHOP_RES)|| url.startsWith(SHOP_RES_STYLE_2))) {
            return SHOP_RES_HOST + url;
        }
        return url;
    }

    public boolean isRecommended() {
        // Only the value 1 counts as recommended.
        return (1 == isRecommended);
    }

    public boolean isNewTag() {
        return (ResourceInfo.SHOP_RESOURCE_TAG_NEW == tipType);
    }

    public boolean isHotTag() {
        return (ResourceInfo.SHOP_RESOURCE_TAG_HOT == tipType);
    }

    public boolean isResourceLocked() {
        // shoptype 1 marks a locked resource and 2 a consumption one; other values are neither.
        return (shoptype == 1);
    }

    public boolean isResourceConsumption() {
        return (shoptype == 2);
    }

    /**
     * Most strings go through the decoding getters, so their fields must be non-null; title is the
     * exception and is copied as the raw stored field, without the decoding or localization done
     * by getTitle.
     */
    public ResourceInfo getResourceInfo() {
        ResourceInfo resourceInfo = new ResourceInfo(id, shoptype, tipType, isRecommended, category);
        resourceInfo.setProductId(getProductId());
        resourceInfo.setEventname(getEventname());
        resourceInfo.title = title;
        resourceInfo.setDescription(getDescription());
        resourceInfo.setShopTipType(getShopTipType());
        resourceInfo.setIndexImgUrl(getIndexImgUrl());
        resourceInfo.setImgurl(getImgurl());
        resourceInfo.setThumburl(getThumburl());
        resourceInfo.setPackageurl(getPackageurl());
        resourceInfo.setDetailImgUrl(getDetailImgUrl());
        return resourceInfo;
    }

    public void setId(int mResourceId) {
        this.id = mResourceId;
    }

    public void setShopType(int mShopType) {
        this.shoptype = mShopType;
    }

    public void setProductId(String mProductId) {
        this.productId = mProductId;
    }

    public void setEventName(String mEventName) {
        this.eventname = mEventName;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public void setShopTipType(int mShopTipType) {
        this.shopTipType = mShopTipType;
    }

    public void setTipType(int mTipType) {
        this.tipType = mTipType;
    }

    public void setIndexImgUrl(String mIndexImgUrl) {
        this.indexImgUrl = mIndexImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.imgurl = mImgUrl;
    }

    public void setThumbUrl(String mThumbUrl) {
        this.thumburl = mThumbUrl;
    }

    public void setPackageUrl(String mPackageUrl) {
        this.packageurl = mPackageUrl;
    }

    public void setDetailImgUrl(String mDetailImgUrl) {
        this.detailImgUrl = mDetailImgUrl;
    }

    public void setIsRecommend(int mRecommend) {
        this.isRecommended = mRecommend;
    }
}
