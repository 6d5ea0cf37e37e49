/*
 * Top-level envelope for a placement response. It maps the JSON key "data" to a
 * ParentPlacementResponse and the key "success" to a flag.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Response implements Serializable {

    @SerializedName("data")
    @Expose
    private ParentPlacementResponse parentPlacementResponse;

    /**
     * The boxed Boolean is null when the key is absent, so testing it directly in an if throws
     * NullPointerException. Boolean.TRUE.equals(getSuccess()) treats the missing case as false.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

    public ParentPlacementResponse getParentPlacementResponse() {
        return parentPlacementResponse;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setParentPlacementResponse(ParentPlacementResponse parentPlacementResponse) {
        this.parentPlacementResponse = parentPlacementResponse;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }


}
