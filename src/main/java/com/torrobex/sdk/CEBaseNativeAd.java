/*
 * Abstract native ad that exposes its title, body, call-to-action text, icon, cover and privacy
 * images, media view and extra JSON data. It also declares hooks for preparing, registering and
 * clearing a host container view and for destroying the ad.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public abstract class CEBaseNativeAd {

    public abstract void registerViewForInteraction(View container);

    public abstract void clear(View container);

    public abstract View getMediaView();

    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getAdCallToAction();

    public abstract CEImage getAdIcon();

    public abstract CEImage getAdCover();

    public abstract CEImage getPrivacyInformationIcon();

    public abstract void prepare(View container);

    public abstract void unRegisterViewForInteraction();

    public abstract void destroy();

    public abstract JSONObject getExtra();
}
