/*
 * Holds the shared codes and string keys the shop code uses: four request codes, keys for extra
 * values, two view-mode codes, and per-page keys prefixed SP_KEY.
 */
package com.cydelor.shop.model;

public class Constant {
  /**
   * Request codes 0x1001 to 0x1004 are all distinct from one another; any new code must stay
   * distinct so that results can be told apart.
   */
  public static final int REQUESTCODE_COLLAGE           = 0x1003;
  public static final int REQUESTCODE_MKAEUP            = 0x1004;

  public static final int REQUESTCODE_GALLERY           = 0x1002;
  public static final int REQUESTCODE_CALLER_PREVIEW_ACTIVITY = 0x1001;
  /**
   * The writer and the reader of each extra must use the same string, so both sides should refer
   * to these constants rather than copy the literal text.
   */
  public static final String EXTRA_KEY_PACKAGE          = "mShopResourcePackageV2";
  public static final String EXTRA_KEY_RESID            = "packageId";
  public static final String EXTRA_KEY_CATEGORY         = "packageCategoryId";
  public static final String EXTRA_KEY_POINT_CATEGORY   = "packageToCategoryId";
  public static final String EXTRA_KEY_GO_TO_STICKER    = "go_to_sticker";
  public static final String EXTRA_KEY_FROM_SHARE       = "fromShare";
  public static final String EXTRA_KEY_MAKEUP_TYPE      = "simple_resfolder_name";
  public static final String EXTRA_KEY_FILTER_ENABLE    = "shopNewFilterEn";
  public static final String EXTRA_KEY_STICKER_TYPE     = "sticker_type";
  public static final String EXTRA_KEY_FROM_PUSH        = "extra_key_shop_from_push";

  /**
   * The two mode codes are compared as whole ints, 0x0101 for download and 0x0102 for manager.
   */
  public static final int SHOP_VIEW_MODE_DOWNLOAD       = 0x0101;
  public static final int SHOP_VIEW_MODE_MANAGER        = 0x0102;

  /**
   * Makeup, filter, sticker and collageex each have a base key paired with a RECOMMEND key, while
   * the banner key has no RECOMMEND partner.
   */
  public static final String SP_KEY_SHOP_PAGE_MAKEUP             = "sp_key_shop_page_simple_2018_3_11";
  public static final String SP_KEY_SHOP_PAGE_MAKEUP_RECOMMEND   = "sp_key_shop_page_simple_RECOMMEND_2018_3_11";

  public static final String SP_KEY_SHOP_PAGE_FILTER             = "sp_key_shop_page_filter_2018_3_11";
  public static final String SP_KEY_SHOP_PAGE_FILTER_RECOMMEND   = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";

  public static final String SP_KEY_SHOP_PAGE_STICKER            = "sp_key_shop_page_sticker_2018_3_11";
  public static final String SP_KEY_SHOP_PAGE_STICKER_RECOMMEND  = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";

  public static final String SP_KEY_SHOP_PAGE_COLLAGEEX          = "sp_key_shop_page_collageex_2018_3_11";
  public static final String SP_KEY_SHOP_PAGE_COLLAGEEX_RECOMMEND= "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";

  public static final String SP_KEY_SHOP_PAGE_BANNER             = "sp_key_shop_page_banner_2018_3_11";

  /**
   * Graffiti, particle and font have only RECOMMEND keys, with no base key, and use a suffix
   * different from the keys above.
   */
  public static final String SP_KEY_SHOP_PAGE_GRAFFITI_RECOMMEND = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
  public static final String SP_KEY_SHOP_PAGE_PARTICLE_RECOMMEND = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
  public static final String SP_KEY_SHOP_PAGE_FONT_RECOMMEND     = "sp_key_shop_page_font_RECOMMEND_2018_5_09";

  /**
   * The collage count limit and its description travel as two separate extras.
   */
  public static final String EXTRA_KEY_COLLAGEEX_NUM    = "the_number_of_collage_limit";
  public static final String EXTRA_KEY_COLLAGEEX_DESC   = "the_number_of_collage_limit_desc";

  public static final String EXTRA_KEY_USE_RESOURCE     = "key_use_shop_resource_ornot";
  public static final String EXTRA_KEY_USE_PACKAGE      = "key_use_shop_resource_package";

  public static final String EXTRA_KEY_SINGLECATE_USE_FILTER   = "filter_use";
}
