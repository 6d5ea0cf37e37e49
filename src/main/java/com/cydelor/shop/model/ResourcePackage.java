/*
 * Models one shop package: public fields hold numbers such as id, category, state and label, while
 * the text fields are stored URL-encoded and decoded on each getter call. The pair of category and
 * id alone decides both equals and hashCode, so a set or map treats packages as the same when
 * those two match. Titles pass through localized-string wrappers, and an inner Tips object carries
 * an optional tip.
 */
package com.cydelor.shop.model;

import com.melmemex.util.LocalizedString;
import com.cydelor.shop.ServerLocalizedString;

import java.util.Locale;

public class ResourcePackage {

  /**
   * States 0 to 3 are the values of the state field, which starts as STATE_UNPURCHASED.
   */
  public static final int STATE_UNPURCHASED = 0;
  public static final int STATE_FREE = 1;
  public static final int STATE_PURCHASED = 2;
  public static final int STATE_DOWNLOADED = 3;
  private final static String SKU_PRE_ADD = "test_filter_package_";
  public int state = STATE_UNPURCHASED;

  /**
   * Each getter decodes with the one-argument URLDecoder.decode, which uses the platform default
   * charset and throws NullPointerException if a setter stored null; the setters keep the raw
   * encoded text.
   */
  public String getOriginalThumburl() {
    return java.net.URLDecoder.decode(thumburl);
  }

  public void setThumburl(String thumburl) {
    this.thumburl = thumburl;
  }

  public String getTitle() {
    return new LocalizedString(java.net.URLDecoder.decode(title)).getString();
  }

  public String getDefaultTitle() {
    return new LocalizedString(java.net.URLDecoder.decode(title)).getDefaultString();
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCreated() {
    return java.net.URLDecoder.decode(created);
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public String getPackageurl() {
    return java.net.URLDecoder.decode(packageurl);
  }

  public void setPackageurl(String packageurl) {
    this.packageurl = packageurl;
  }

  public String getSku() {
    return java.net.URLDecoder.decode(sku);
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public String getEventname() {
    return java.net.URLDecoder.decode(eventname);
  }

  public void setEventname(String eventname) {
    this.eventname = eventname;
  }

  public String getImgurl() {
    return java.net.URLDecoder.decode(imgurl);
  }

  public void setImgurl(String imgurl) {
    this.imgurl = imgurl;
  }

  public String getDescription() {
    return java.net.URLDecoder.decode(description);
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Throws NullPointerException when tips is null, so callers need a package that has tips.
   */
  public String getTipsUri() {
    return java.net.URLDecoder.decode(tips.imgurl);
  }

  public int id;
  private String thumburl = "";
  private String title = "";
  public int category = 0;
  public String price = "";
  private String created = "";
  private String packageurl = "";
  public int shoptype = 0;
  //0:无任何标签  1、热门 2、新品
  public int label = 0;
  public int version;
  private String sku = "";
  private String eventname = "";
  private String imgurl = "";
  private String description = "";
  private String type = "unknow";

  public Tips tips;

  /**
   * As a non-static inner class, each Tips belongs to an enclosing ResourcePackage; its getters
   * return the fields without decoding.
   */
  public class Tips {
    public String title;
    public int id;
    public String imgurl;
    public String code;

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getImgurl() {
      return imgurl;
    }

    public void setImgurl(String imgurl) {
      this.imgurl = imgurl;
    }

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    @Override
    public String toString() {
      return "Tips{" +
          "id=" + id +
          ", imgurl=" + imgurl +
          ", title=" + title +
          ", code=" + code +
          '}';
    }

  }

  /**
   * Also requires the exact same runtime class, so a subclass instance never equals a plain
   * ResourcePackage.
   */
  @Override
  public boolean equals(final Object o) {
    boolean ret = false;
    if (this == o) {
      ret = true;
    } else if (o == null || getClass() != o.getClass()) {
      ret = false;
    } else {
      ResourcePackage rp = (ResourcePackage) o;
      if (category != rp.category) {
        ret = false;
      } else if (id != rp.id) {
        ret = false;
      } else {
        ret = true;
      }
    }

    return ret;
  }

  @Override
  public int hashCode() {
    // Category 4 with id 12 gives 4 * 31 + 12 = 136; different pairs can collide, such as (0, 31)
    // and (1, 0), which both give 31.
    return category * 31 + id;
  }

  /**
   * Returns the same decoded eventname as getEventname.
   */
  public String getSaveDir() {
    return java.net.URLDecoder.decode(eventname);
  }

  public String getName() {
    return new ServerLocalizedString(java.net.URLDecoder.decode(title)).getString();
  }

  /**
   * Like getName, but asks for the English string.
   */
  public String getENName() {
    return new ServerLocalizedString(java.net.URLDecoder.decode(title)).getString(Locale.ENGLISH);
  }
}
