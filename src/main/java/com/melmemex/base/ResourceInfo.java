/*
 * Describes one shop resource: its ids, price type, new/hot tag, category, texts and image and
 * package URLs, plus an optional typed extra value and a local action flag. The boolean queries
 * turn the raw integer fields into flags by comparing them with the constants declared here.
 * Instances are filled either through the full constructor and setters or, for resources known by
 * name, through the category-and-name constructor; copy() carries the descriptive fields into a
 * new instance.
 */
package com.melmemex.base;

import com.melmemex.util.LocalizedString;

import java.net.URLDecoder;

public class ResourceInfo<T> {

    public static final int SHOP_RESOURCE_CATE_COLLAGE = 5;
    public static final int SHOP_RESOURCE_CATE_COLLAGE_EX = 9;
    public static final int SHOP_RESOURCE_CATE_STICKER = 7;
    public static final int SHOP_RESOURCE_CATE_FILTER = 4;
    public static final int SHOP_RESOURCE_CATE_FONT = 12;
    public static final int SHOP_RESOURCE_CATE_PARTICLE = 17;

    public static final int SHOP_RESOURCE_TAG_NORMAL = 0;
    public static final int SHOP_RESOURCE_TAG_HOT = 1;
    public static final int SHOP_RESOURCE_TAG_NEW = 2;

    /**
     * RECOMMEND and SHARE both equal 1, and NORMAL and FREE both equal 0, so the meaning depends
     * on the field compared: isRecommended checks isRecommended, and isResourceLocked checks
     * shoptype.
     */
    public static final int SHOP_RESOURCE_TYPE_NORMAL = 0;
    public static final int SHOP_RESOURCE_TYPE_RECOMMEND = 1;
    public static final int SHOP_RESOURCE_TYPE_SHARE = 1;
    public static final int SHOP_RESOURCE_TYPE_FREE = 0;
    public static final int SHOP_RESOURCE_TYPE_PAY = 2;

    /**
     * Values for the action field, which starts at NONE and changes only through setAction.
     */
    public static final int ACTION_RESOURCE_NONE = 0;
    public static final int ACTION_RESOURCE_NOTIFY = 1;// 提示下载
    public static final int ACTION_RESOURCE_USE = 2;


    public static final int SHOP_RESOURCE_CATE_GRAFFITI = 14;

    public static final int SHOP_RESOURCE_CATE_MAKEUP = 16;

    public static final String PURCHASEID = "effects_package_001";
    /**
     * 资源ID
     */
    int id;
    /**
     * 资源类型：收费或免费
     */
    int shoptype;
    /**
     * 是否被标为new/hot
     */
    int tipType;
    /**
     * 状态
     */
    int status;

    /**
     * 内购应用商店 商品id
     */
    String productId;

    /**
     * 标题
     */
    public String title;

    String eventname;

    /**
     * 描述
     */
    String description;

    int shopTipType;
    /**
     * 首页索引图片
     */
    String indexImgUrl;
    /**
     * 大图(商店详情界面)
     */
    String imgurl;
    /**
     * 小图(网络下载的缩略图)
     */
    String thumburl;
    /**
     * 下载地址
     */
    String packageurl;
    /**
     * 独立资源或（素材包中）独立素材的详细页图片
     */
    String detailImgUrl;
    /**
     * 是否推荐
     */
    int isRecommended;
    /**
     * 分类
     */
    int category;

    /**
     * Null until addExtraData is called, and not carried over by copy().
     */
    T extraData = null;

    /**
     * Set by the two-argument constructor or by setResourceName; the full constructor leaves it
     * null.
     */
    private String resourceName = null;
    private int action = ACTION_RESOURCE_NONE;

    public ResourceInfo(int id, int shoptype, int tipType, int isRecommended, int category) {
        this.id = id;
        this.shoptype = shoptype;
        this.tipType = tipType;
        this.isRecommended = isRecommended;
        this.category = category;
    }

    /**
     * For resources known only by name: id, shoptype, tipType and isRecommended stay 0, so
     * isResourceLocked, isHotTag, isNewTag and isRecommended all return false.
     */
    public ResourceInfo(int category, String resourceName) {
        this.category = category;
        this.resourceName = resourceName;
    }

    public int getId() {
        return id;
    }

    public int getShoptype() {
        return shoptype;
    }

    public int getCategory() {
        return category;
    }

    /**
     * True only when the stored value is 1; any other value, including 2, reads as not
     * recommended.
     */
    public boolean isRecommended() {
        return isRecommended == SHOP_RESOURCE_TYPE_RECOMMEND;
    }

    /**
     * 是否限时（或者叫更新)
     */
    public boolean isNewTag() {
        return tipType == SHOP_RESOURCE_TAG_NEW;
    }

    /**
     * 是否是热门
     */
    public boolean isHotTag() {
        return tipType == SHOP_RESOURCE_TAG_HOT;
    }

    /**
     * 是否收费（即只能免费试用，购买后才可用)
     */
    public boolean isResourceLocked() {
        // With shoptype 1 this returns true and isResourceConsumption returns false; with 2 it is
        // the other way round; with 0 both return false.
        return shoptype == SHOP_RESOURCE_TYPE_SHARE;
    }

    /**
     * 是否以购买商品或服务的形式进行资源消耗
     */
    public boolean isResourceConsumption() {
        return shoptype == SHOP_RESOURCE_TYPE_PAY;
    }

    /**
     * Returns the raw ResourceInfo type, so a call chained after it loses T, unlike setAction and
     * setResourceName.
     */
    public ResourceInfo addExtraData(T extra) {
        extraData = extra;
        return this;
    }

    public T getExtraData() {
        return extraData;
    }

    public ResourceInfo<T> setAction(final int action) {
        this.action = action;
        return this;
    }

    public int getAction() {
        return this.action;
    }

    public ResourceInfo<T> setResourceName(final String name) {
        resourceName = name;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    /**
     * The title is URL-decoded first, so 'Hello+World%21' becomes 'Hello World!', and then passed
     * through LocalizedString; decoding a null title throws, so title must be set before this
     * call.
     */
    public String getTitle() {
        return new LocalizedString(URLDecoder.decode(title)).getString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShoptype(int shoptype) {
        this.shoptype = shoptype;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public int getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * 复制资源基本信息
     */
    public ResourceInfo copy() {
        // Copies ids, types, tags, category and every text and URL field; status, extraData,
        // resourceName and action keep their defaults in the copy.
        ResourceInfo ret = new ResourceInfo(id, shoptype, tipType, isRecommended, category);
        ret.setProductId(getProductId());
        ret.setEventname(getEventname());
        // The field is copied directly, not through getTitle, so the copy keeps the still-encoded
        // text.
        ret.title = this.title;
        ret.setDescription(getDescription());
        ret.setShopTipType(getShopTipType());
        ret.setIndexImgUrl(getIndexImgUrl());
        ret.setImgurl(getImgurl());
        ret.setThumburl(getThumburl());
        ret.setPackageurl(getPackageurl());
        ret.setDetailImgUrl(getDetailImgUrl());
        return ret;
    }
}
