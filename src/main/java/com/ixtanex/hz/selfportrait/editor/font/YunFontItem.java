/*
 * Represents a remote shop font as a FontItem backed by a ResourceInfo instead of an installed
 * file, so it has no typeface and no path and never sets the local new flag. Its name is the
 * resource's event name. Its thumbnail is the resource's thumb URL resized for the screen width.
 * Each tag query returns false when no resource has been set.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.graphics.Typeface;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class YunFontItem implements FontItem {

    /**
     * getName reads this field without a null check, so it must be set before the item is listed;
     * onShopResourceInfoAttached sets it right after construction.
     */
    private ResourceInfo mShopResourcePackageV2 = null;

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public boolean isTagNew() {
        return false;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getName() {
        return mShopResourcePackageV2.getEventname();
    }

    @Override
    public String getThumb() {
        return mShopResourcePackageV2 != null ? BitmapServerUtil.getResizeBitmapUri(mShopResourcePackageV2.getThumburl(), ScreenSizeUtil.getScreenWidth()) : null;
    }

    public void setShopResourcePackageV2(ResourceInfo resourcePackageV2) {
        mShopResourcePackageV2 = resourcePackageV2;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    public boolean isRecommended() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceConsumption();
    }
}
