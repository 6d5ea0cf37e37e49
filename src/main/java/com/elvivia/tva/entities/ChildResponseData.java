/*
 * Describes one child placement from the response: an ad unit address, a placement number, a vast
 * string and a list of mediation AdIndexConfig entries. Gson fills all of these from the JSON keys
 * in the annotations.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChildResponseData implements Serializable {


    @SerializedName("adUnitURL")
    @Expose
    private String adUnitURL;
    /**
     * Starts as null and stays null when the mediationAds key is absent, so iterate only after a
     * null check. An empty JSON array gives an empty list instead.
     */
    @SerializedName("mediationAds")
    @Expose
    private List<AdIndexConfig> mediationAdsData = null;
    @SerializedName("placementId")
    @Expose
    private Integer placementId;
    @SerializedName("vast")
    @Expose
    private String vast;

    public String getAdUnitURL() {
        return adUnitURL;
    }

    public List<AdIndexConfig> getMediationAdsData() {
        return mediationAdsData;
    }

    public Integer getPlacementId() {
        return placementId;
    }

    public String getVast() {
        return vast;
    }

    public void setAdUnitURL(String adUnitURL) {
        this.adUnitURL = adUnitURL;
    }

    public void setMediationAdsData(List<AdIndexConfig> mediationAdsData) {
        this.mediationAdsData = mediationAdsData;
    }

    public void setPlacementId(Integer placementId) {
        this.placementId = placementId;
    }

    public void setVast(String vast) {
        this.vast = vast;
    }




}
