/*
 * Request body for a parent placement lookup. It carries device identifiers, the app package name,
 * the placement id, five free-form subid values, a request source tag and a dynamic-placement
 * flag. A caller fills it through the setters, and Gson writes each field under the key in its
 * annotation. Unlike the response classes it is not Serializable, so it cannot go through Java
 * serialization as it stands.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentPlacementRequest {

    /**
     * With Gson's default settings, null fields are left out of the output. Any setter that is
     * never called therefore simply drops its key from the request.
     */
    @SerializedName("androidId")
    @Expose
    private String androidId;

    @SerializedName("gaid")
    @Expose
    private String gaid;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    /**
     * placementId is a String here, while the response side stores placement ids as Integer. A
     * numeric id must be turned into text before it is set.
     */
    @SerializedName("placementId")
    @Expose
    private String placementId;
    @SerializedName("subid1")
    @Expose
    private String subid1;
    @SerializedName("subid2")
    @Expose
    private String subid2;
    @SerializedName("subid3")
    @Expose
    private String subid3;
    @SerializedName("subid4")
    @Expose
    private String subid4;
    @SerializedName("subid5")
    @Expose
    private String subid5;

    @SerializedName("requestSource")
    @Expose
    private String requestSource;

    /**
     * The boxed Boolean gives three states: true, false, or unset. An unset value is omitted from
     * the JSON rather than sent as false.
     */
    @SerializedName("dynamicPlacement")
    @Expose
    private Boolean dynamicPlacement;


    public String getAndroidId() {
        return androidId;
    }

    public Boolean getDynamicPlacement() {
        return dynamicPlacement;
    }

    public String getGaid() {
        return gaid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public String getSubid1() {
        return subid1;
    }

    public String getSubid2() {
        return subid2;
    }

    public String getSubid3() {
        return subid3;
    }

    public String getSubid4() {
        return subid4;
    }

    public String getSubid5() {
        return subid5;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDynamicPlacement(Boolean dynamicPlacement) {
        this.dynamicPlacement = dynamicPlacement;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public void setSubid1(String subid1) {
        this.subid1 = subid1;
    }

    public void setSubid2(String subid2) {
        this.subid2 = subid2;
    }

    public void setSubid3(String subid3) {
        this.subid3 = subid3;
    }

    public void setSubid4(String subid4) {
        this.subid4 = subid4;
    }

    public void setSubid5(String subid5) {
        this.subid5 = subid5;
    }


}
