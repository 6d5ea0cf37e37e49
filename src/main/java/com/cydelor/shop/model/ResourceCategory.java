/*
 * Integer codes for shop resource categories, labels and types; the category codes are not
 * contiguous (4, 5, 7, 9, 16).
 */
package com.cydelor.shop.model;

public class ResourceCategory {

  public static final int SHOP_RESOURCE_CATE_FILTER   = 4;
  public static final int SHOP_RESOURCE_CATE_COLLAGE  = 5;
  public static final int SHOP_RESOURCE_CATE_STICKER  = 7;
  public static final int SHOP_RESOURCE_CATE_COLLAGE_EX  = 9;
  public static final int SHOP_RESOURCE_CATE_MAKEUP   = 16;

  public static final int SHOP_RESOURCE_TAG_HOT       = 1;
  public static final int SHOP_RESOURCE_TAG_NEW       = 2;
  public static final int SHOP_RESOURCE_TAG_NORMAL    = 0;

  /**
   * The type values overlap, with NORMAL and FREE both 0 and RECOMMEND and SHARE both 1, so a type
   * of 1 cannot tell recommend apart from share.
   */
  public static final int SHOP_RESOURCE_TYPE_NORMAL       = 0;
  public static final int SHOP_RESOURCE_TYPE_FREE         = 0;
  public static final int SHOP_RESOURCE_TYPE_RECOMMEND    = 1;
  public static final int SHOP_RESOURCE_TYPE_SHARE        = 1;
  public static final int SHOP_RESOURCE_TYPE_PAY          = 2;
}
