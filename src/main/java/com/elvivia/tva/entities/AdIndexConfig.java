/*
 * Holds one mediation ad entry read from the ad server's JSON. Gson fills each field from the key
 * named in its @SerializedName, and the getters and setters give plain access. Instances arrive
 * inside the mediationAds list of ChildResponseData. Implementing Serializable lets that whole
 * nested tree pass through Java serialization.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdIndexConfig implements Serializable {

@SerializedName("affiliateId")
@Expose
private String affiliateId;
/**
 * Numeric fields use boxed Integer, so a key missing from the JSON leaves null rather than 0.
 * Unboxing one of them into an int without a null check throws NullPointerException.
 */
@SerializedName("mediationPartnerId")
@Expose
private Integer mediationPartnerId;
@SerializedName("mediationPartnerName")
@Expose
private String mediationPartnerName;
@SerializedName("mediationPartnerPlacement")
@Expose
private String mediationPartnerPlacement;
/**
 * The JSON keys end in upper-case URL while the field and its accessors use Url. Renaming the
 * field keeps the mapping, but changing the annotation string breaks it.
 */
@SerializedName("mediationRequestURL")
@Expose
private String mediationRequestUrl;
@SerializedName("mediationResponseURL")
@Expose
private String mediationResponseUrl;
@SerializedName("placementId")
@Expose
private Integer placementId;
@SerializedName("position")
@Expose
private Integer position;
@SerializedName("videoAdId")
@Expose
private Integer videoAdId;
@SerializedName("videoAdName")
@Expose
private String videoAdName;

public String getAffiliateId() {
return affiliateId;
}

public Integer getMediationPartnerId() {
return mediationPartnerId;
}

public String getMediationPartnerName() {
return mediationPartnerName;
}

public String getMediationPartnerPlacement() {
return mediationPartnerPlacement;
}

public String getMediationRequestUrl() {
return mediationRequestUrl;
}

public String getMediationResponseUrl() {
return mediationResponseUrl;
}

public Integer getPlacementId() {
return placementId;
}

public Integer getPosition() {
return position;
}

public Integer getVideoAdId() {
return videoAdId;
}

public String getVideoAdName() {
return videoAdName;
}

public void setAffiliateId(String affiliateId) {
this.affiliateId = affiliateId;
}

public void setMediationPartnerId(Integer mediationPartnerId) {
this.mediationPartnerId = mediationPartnerId;
}

public void setMediationPartnerName(String mediationPartnerName) {
this.mediationPartnerName = mediationPartnerName;
}

public void setMediationPartnerPlacement(String mediationPartnerPlacement) {
this.mediationPartnerPlacement = mediationPartnerPlacement;
}

public void setMediationRequestUrl(String mediationRequestUrl) {
this.mediationRequestUrl = mediationRequestUrl;
}

public void setMediationResponseUrl(String mediationResponseUrl) {
this.mediationResponseUrl = mediationResponseUrl;
}

public void setPlacementId(Integer placementId) {
this.placementId = placementId;
}

public void setPosition(Integer position) {
this.position = position;
}

public void setVideoAdId(Integer videoAdId) {
this.videoAdId = videoAdId;
}

public void setVideoAdName(String videoAdName) {
this.videoAdName = videoAdName;
}



}
