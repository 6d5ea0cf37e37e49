/*
 * Holds one ad from the ufoto ad server. Every text field starts empty and adType starts at -1, so
 * NativeAdUfoto's emptiness checks see an unset field as absent rather than null.
 */
package com.cydelor.ad.server;

import java.io.Serializable;

public class UfotoNativeAdInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int adType;
    public String adTitle;
    public String adContent;
    public String adBigImg;
    public String adSmallImg;
    public String adHref;
    public String adButton;
    public String adTrackingUrl;

    public UfotoNativeAdInfo() {
        adType = -1;
        adTitle = "";
        adContent = "";
        adBigImg = "";
        adSmallImg = "";
        adHref = "";
        adButton = "";
        adTrackingUrl = "";
    }

}
