/*
 * Defines the common contract of the native ad wrappers: each subclass loads one ad for a
 * placement id, reports through the AdListener set with setAdListener, and exposes the ad's text,
 * image URLs and views.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.server.AdItem;

abstract public class NativeAdBase implements Ad {

    protected Context context = null;
    protected String placementId = null;
    /**
     * Set only by the AdInfo constructor, which also takes its advertiseKey as the placement id.
     */
    protected AdItem.AdInfo adInfo = null;
    protected int width = 0;
    protected boolean loaded = false;
    protected AdListener adListener = null;

    public NativeAdBase(Context context, String placementId){
        this.context = context;
        this.placementId = placementId;
    }

    public NativeAdBase(Context context, AdItem.AdInfo adInfo){
        this.context = context;
        this.placementId = adInfo.advertiseKey;
        this.adInfo = adInfo;
    }

    public void setmWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!getClass().equals(o.getClass())) return false;
        NativeAdBase obj = (NativeAdBase) o;
        // Two wrappers match only when they are the same concrete class and hold the same
        // placementId String instance, since == compares references.
        return placementId == obj.placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isInCache() {
        return false;
    }

    abstract public void destroy();

    abstract public boolean isLoaded();
    abstract public void loadAd();

    abstract public void registerViewForInteraction(ViewBinder viewBinder);

    abstract public String getIconUrl();
    abstract public String getMainImageUrl();
    abstract public String getTitle();
    abstract public String getCallToAction();
    abstract public String getDescription();

    abstract public View getMainImageView();
    abstract public View getPrivacyInfoView();
}
