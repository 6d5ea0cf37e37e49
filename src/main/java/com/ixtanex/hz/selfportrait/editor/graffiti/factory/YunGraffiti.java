/*
 * Represents a graffiti pack offered by the shop rather than stored locally; its display data
 * comes from a ResourceInfo attached through setShopResourcePackageV2. It loads no config and has
 * no images and no path, so mode stays -1, ready stays false and GraffitiFactory.isDownloadedItem
 * reports false. Because the base name field is never set, toString returns null and equals never
 * matches.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class YunGraffiti extends Graffiti {
    private ResourceInfo mShopResourcePackageV2 = null;

    public YunGraffiti(Context context, String name) {
        super(context, name);
    }

    public void setShopResourcePackageV2(ResourceInfo shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    public boolean isRecommended() {
        // Each flag getter falls back to false until a package is attached.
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

    @Override
    protected void loadConfig() {

    }

    @Override
    public Bitmap[] getGraffiti() {
        return new Bitmap[0];
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getName() {
        // Requires a package to have been attached first; with none this dereferences null.
        return mShopResourcePackageV2.getEventname();
    }

    @Override
    public String getThumb() {
        // Passes the thumbnail URL with the screen width to BitmapServerUtil.getResizeBitmapUri;
        // without a package there is no thumbnail.
        return mShopResourcePackageV2 != null ? BitmapServerUtil.getResizeBitmapUri(mShopResourcePackageV2.getThumburl(),
                ScreenSizeUtil.getScreenWidth()) : null;
    }
}
