/*
 * A template offered by the cloud shop. It adds zip and thumbnail URLs and an optional
 * ShopResourcePackageV2 whose flags it exposes, reporting false for each when no package is set.
 * Its setters return YunTemplate so ResManager can chain them. trans2LocalTemplate turns it into a
 * plain LocalTemplate over the same folder.
 */
package com.evvemex.facecam.simple.res;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.util.SelfieUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

public class YunTemplate extends LocalTemplate {

	private String mZipUrl = null;
	private String mThumbUrl = null;
	private ShopResourcePackageV2 mShopResourcePackageV2 = null;

	public YunTemplate(Context context, String resPath) {
		super(context, resPath);
	}

	public void setShopResourcePackageV2(ShopResourcePackageV2 receiver) {
		mShopResourcePackageV2 = receiver;
	}

	public ShopResourcePackageV2 getShopResourcePackageV2() {
		return mShopResourcePackageV2;
	}

	public boolean isRecommended() {
		return (mShopResourcePackageV2 == null) ? false
				: mShopResourcePackageV2.isRecommended();
	}

	public boolean isNewTag() {
		return (mShopResourcePackageV2 == null) ? false
				: mShopResourcePackageV2.isNewTag();
	}

	public boolean isHotTag() {
		return (mShopResourcePackageV2 == null) ? false
				: mShopResourcePackageV2.isHotTag();
	}

	public boolean isResourceLocked() {
		return (mShopResourcePackageV2 == null) ? false
				: mShopResourcePackageV2.isResourceLocked();
	}

	public boolean isResourceConsumption() {
		// True only when the package is marked as consumption and its product id followed by a
		// path separator is absent from the purchased list; for example, id p1 with purchases
		// "p1/" returns false.
		if (mShopResourcePackageV2 == null
				|| !mShopResourcePackageV2.isResourceConsumption()) {
			return false;
		}
		String purchaseList = SelfieUtil.getInAppPurchasedList();
		if (!TextUtils.isEmpty(purchaseList)
				&& purchaseList.contains(mShopResourcePackageV2.getProductId()
						+ File.separator)) {
			return false;
		}
		return true;
	}

	public YunTemplate setZipUrl(String zipUrl) {
		mZipUrl = zipUrl;
		return this;
	}

	public YunTemplate setTitile(String titile) {
		return this;
	}

	/**
	 * Overridden to narrow the return type, so setENName and the other YunTemplate setters can
	 * follow it in a chain.
	 */
	@Override
	public YunTemplate setName(String name) {
		this.name = name;
		return this;
	}

	public YunTemplate setENName(String name) {
		enName = name;
		return this;
	}

	public YunTemplate setThumbUrl(String url) {
		mThumbUrl = url;
		return this;
	}

	public String getZipUrl() {
		return mZipUrl;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	/**
	 * The copy keeps only the context and folder path. Name, URLs and package are not carried
	 * over, so the name is read again from string.json when asked for.
	 */
	public LocalTemplate trans2LocalTemplate() {
		LocalTemplate localTemplate = new LocalTemplate(this.context, resPath);
		return localTemplate;
	}
}
