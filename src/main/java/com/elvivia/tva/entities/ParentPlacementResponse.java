/*
 * Holds the data section of a placement response. It carries styling values for the section
 * (fonts, colour, images, title), a creative type, the parent ad unit address and a
 * ChildPlacementList with up to nine child placements. Gson fills it from the object under the
 * "data" key of Response. Every nested type is Serializable, so the whole tree can pass through
 * Java serialization together.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParentPlacementResponse implements Serializable {

    /**
     * Font sizes and styles arrive as strings, not numbers, so code that needs an int must parse
     * them. Integer.parseInt throws NumberFormatException on null or non-numeric text, for example
     * on "14px".
     */
    @SerializedName("adsFontSize")
    @Expose
    private String adsFontSize;
    @SerializedName("adsFontStyle")
    @Expose
    private String adsFontStyle;
    /**
     * The JSON key is adUnitURL, but the field and its accessors are spelled aduniturl. Search for
     * either name when tracing this value.
     */
    @SerializedName("adUnitURL")
    @Expose
    private String aduniturl;

    @SerializedName("backImage")
    @Expose
    private String backImage;
    /**
     * Null when the key is missing, so check it before calling any of its nine getters.
     */
    @SerializedName("childPlacementList")
    @Expose
    private ChildPlacementList childPlacementList;
    /**
     * Colour is kept as raw text in whatever format the server sends, and nothing here checks it.
     */
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("creativeType")
    @Expose
    private String creativeType;
    @SerializedName("loadingImage")
    @Expose
    private String loadingImage;
    @SerializedName("searchImage")
    @Expose
    private String searchImage;
    @SerializedName("sectionTitle")
    @Expose
    private String sectionTitle;
    @SerializedName("titleFontSize")
    @Expose
    private String titleFontSize;
    @SerializedName("titleFontStyle")
    @Expose
    private String titleFontStyle;

    public String getAdsFontSize() {
        return adsFontSize;
    }

    public String getAdsFontStyle() {
        return adsFontStyle;
    }

    public String getAduniturl() {
        return aduniturl;
    }

    public String getBackImage() {
        return backImage;
    }

    public ChildPlacementList getChildPlacementList() {
        return childPlacementList;
    }

    public String getColor() {
        return color;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getLoadingImage() {
        return loadingImage;
    }

    public String getSearchImage() {
        return searchImage;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getTitleFontSize() {
        return titleFontSize;
    }

    public String getTitleFontStyle() {
        return titleFontStyle;
    }

    public void setAdsFontSize(String adsFontSize) {
        this.adsFontSize = adsFontSize;
    }

    public void setAdsFontStyle(String adsFontStyle) {
        this.adsFontStyle = adsFontStyle;
    }

    public void setAduniturl(String aduniturl) {
        this.aduniturl = aduniturl;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public void setChildPlacementList(ChildPlacementList childPlacementList) {
        this.childPlacementList = childPlacementList;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setLoadingImage(String loadingImage) {
        this.loadingImage = loadingImage;
    }

    public void setSearchImage(String searchImage) {
        this.searchImage = searchImage;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setTitleFontSize(String titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setTitleFontStyle(String titleFontStyle) {
        this.titleFontStyle = titleFontStyle;
    }


}
