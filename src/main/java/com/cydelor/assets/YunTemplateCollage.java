/*
 * Represents a collage template hosted remotely, holding a title, a zip URL and a thumbnail URL
 * plus an optional ResourceInfo that supplies the badge and lock flags. The setters return the
 * instance so that a template can be built with chained calls. The cell count is parsed lazily
 * from the title when it has not been set. trans2Template maps the title onto a local directory to
 * produce a plain TemplateCollage.
 */
package com.cydelor.assets;

import android.content.Context;
import android.util.Log;

import com.melmemex.base.ResourceInfo;

/**
 * 云合成模板
 */

public class YunTemplateCollage extends TemplateCollage {

    private static final String TAG = YunTemplateCollage.class.getName();

    private String mTitle = null;
    private String mZipUrl = null;
    private String mThumbUrl = null;
    private int mCellsCount = 0;

    /**
     * Optional; while it is null, every flag getter below returns false instead of dereferencing
     * it.
     */
    private ResourceInfo mShopResourcePackageV2 = null;

    public void setShopResourcePackageV2(ResourceInfo shopResourcePackageV2){
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ResourceInfo getShopResourcePackageV2(){
        return mShopResourcePackageV2;
    }

    public boolean isRecommended(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceConsumption();
    }

    public YunTemplateCollage(Context context, String collageBaseName) {
        super(context, collageBaseName);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public YunTemplateCollage setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public YunTemplateCollage setZipUrl(String zipUrl) {
        mZipUrl = zipUrl;
        return this;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public YunTemplateCollage setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
        return this;
    }

    @Override
    public boolean hasMask() {
        // Any title beginning with "f" counts as masked, e.g. "f_4" is masked and "c_4" is not.
        return mTitle.startsWith("f");
    }

    @Override
    public int getCellsCount() {
        try {
            // 标题形如 "f_<数量>..." 或 "c_<数量>..."
            if (mCellsCount == 0 && (mTitle.startsWith("f_") || mTitle.startsWith("c_"))) {
                mCellsCount = Integer.valueOf(mTitle.split("_")[1]);
            }
        } catch (NumberFormatException e) {
            Log.d("xuan", TAG + "getCellsCount NumberFormatException");
        }  catch (Exception e) {
        }
        return mCellsCount;
    }

    public YunTemplateCollage setCellsCount(int cellsCount) {
        mCellsCount = cellsCount;
        return this;
    }

    public TemplateCollage trans2Template() {
        // The title doubles as the folder name, so title "f_4" maps to the files directory plus
        // "/new_collage_list/f_4".
        return new TemplateCollage(context, context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + mTitle);
    }
}
