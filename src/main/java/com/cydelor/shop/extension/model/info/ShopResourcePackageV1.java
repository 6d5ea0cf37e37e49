/*
 * Serializable record of one shop resource package in the older format, with package-private
 * fields that are read through getters only, with no setters. It nests a Tips object for the tip
 * attached to the package, and toString prints the fields as one line of text.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

public class ShopResourcePackageV1 implements Serializable {
	int id;
	int category;
	int shoptype;
	int price;
	String eventname;
	int label;
	String title;
	String thumburl;
	String description;
	String imgurl;
	int tipsid;
	/**
	 * Stays null when no tip is attached; toString checks for that before printing it.
	 */
	Tips tips = null;
	String packageurl;
	long created;
	int version;

	String sku;
	int adlock;
	String adtype;

	public int getId() {
		return id;
	}
	
	public int getCategory() {
		return category;
	}
	
	public int getShoptype() {
		return shoptype;
	}
	
	public int getPrice() {
		return price;
	}
	
	public String getEventname() {
		return eventname;
	}
	
	public int getLabel() {
		return label;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getThumburl() {
		return thumburl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getImgurl() {
		return imgurl;
	}
	
	public int getTipsid() {
		return tipsid;
	}
	
	public Tips getTips() {
		return tips;
	}
	
	public String getPackageurl() {
		return packageurl;
	}
	
	public long getCreated() {
		return created;
	}
	
	public int getVersion() {
		return version;
	}

	public String getSku() {
		return sku;
	}

	public int getAdlock() {
		return adlock;
	}

	public String getAdtype() {
		return adtype;
	}

	/**
	 * A non-static inner class, so each Tips holds a reference to its enclosing package, and
	 * serializing a Tips also serializes that package.
	 */
	public class Tips implements Serializable {
		public String isshow;
		public String createdt;
		public String adminid;
		public int id;
		public String title;
		public String imgurl;
		public String typeid;
		public String code;
		@Override
		public String toString() {
			return "id = " + id
					+ ", title = " + title
					+ ", imgurl = " + imgurl
					+ ", code = " + code
					;
		}
	}
	@Override
	public String toString() {
		// sku, adlock and adtype are left out of this text.
		return  "id = " + id
				+ ", category = " + category
				+ ", shoptype = " + shoptype
				+ ", price = " + price
				+ ", eventname = " + eventname
				+ ", label = " + label
				+ ", title = " + title
				+ ", thumburl = " + thumburl
				+ ", description = " + description
				+ ", imgurl = " + imgurl
				+ ", tipsid = " + tipsid
				+ ", tips = " + ((tips == null) ? "null" : tips.toString())
				+ ", packageurl = " + packageurl
				+ ", created = " + created
				+ ", version = " + version
				;
	}
}
