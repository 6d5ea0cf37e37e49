/*
 * Plain holder for the values used to show one discover ad: text fields, an int thumbnail and two
 * int font settings. The constructor sets all of them at once, and the setters can change them
 * afterwards. Unlike the other classes here it has no Gson annotations and is not Serializable.
 */
package com.elvivia.tva.entities;

public class DiscoverAdsData {
    /**
     * Fields are package-private, so any code in this package can read or write them without going
     * through the accessors.
     */
    String url,title,videoName,type,header;
    int thumbnail,fontSize,fontFamily;

    /**
     * Arguments are not in field order: the third is the thumbnail, creativeType is stored as
     * header, and fontStyle is stored as fontFamily. For example, new DiscoverAdsData("u", "t", 5,
     * "v", "x", "c", 14, 2) gives thumbnail 5, header "c", fontSize 14 and fontFamily 2.
     */
    public DiscoverAdsData(String url, String title, int thumnail, String videoName, String type, String creativeType, int sizeFont, int fontStyle) {
        this.url=url;
        this.title=title;
        this.thumbnail=thumnail;
        this.videoName=videoName;
        this.type=type;
        this.header=creativeType;
        this.fontSize=sizeFont;
        this.fontFamily=fontStyle;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getHeader() {
        return header;
    }

    public int getThumbnail() {
        return thumbnail;
    }


    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }


    public String getUrl() {
        return url;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontSize(int sizeFont) {
        this.fontSize = sizeFont;
    }

    public void setHeader(String creativeType) {
        this.header = creativeType;
    }

    public void setThumbnail(int thumnail) {
        this.thumbnail = thumnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
