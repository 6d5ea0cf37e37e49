/*
 * Adds an optional shop resource package to particle edit info. The tag and lock queries delegate
 * to that package.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import com.melmemex.base.ResourceInfo;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

public class YunParticleImageEditInfo extends ParticleImageEditInfo {

    /**
     * Stays null until a package is attached.
     */
    private ResourceInfo mShopResourcePackageV2 = null;

    public void setShopResourcePackageV2(ResourceInfo info) {
        mShopResourcePackageV2 = info;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    /**
     * Each flag query here returns false when no package is attached, so an item without one shows
     * no tags and is neither locked nor counted as consumption.
     */
    public boolean isRecommended() {
        if (mShopResourcePackageV2 == null) {
            return false;
        }
        return mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag() {
        if (mShopResourcePackageV2 == null) {
            return false;
        }
        return mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag() {
        if (mShopResourcePackageV2 == null) {
            return false;
        }
        return mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked() {
        if (mShopResourcePackageV2 == null) {
            return false;
        }
        return mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption() {
        if (mShopResourcePackageV2 == null) {
            return false;
        }
        return mShopResourcePackageV2.isResourceConsumption();
    }
}
