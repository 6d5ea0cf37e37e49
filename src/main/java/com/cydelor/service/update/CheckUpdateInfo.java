/*
 * Holds one upgrade record that CheckUpdateServer.fromJson fills from the server's "information"
 * object, along with the installed app's version name. Fields left out of the JSON keep 0 or null.
 * Every field except lastVersionName is package-private, so same-package code can read or set it
 * without the accessors.
 */
package com.cydelor.service.update;

import android.util.Log;

public class CheckUpdateInfo {

    int adminId;

    int gmtCreated;

    int gmtModify;

    int id;

    String imgUrl;

    int isEnable;

    String language;

    String text;

    int versionCode;

    String versionName;

    /**
     * Holds the installed app's version name, exposed as getCurrVersionName; versionName holds the
     * version the server offers.
     */
    private String lastVersionName;

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(int gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public int getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(int gmtModify) {
        this.gmtModify = gmtModify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Kept as the raw integer from the JSON; no meaning is applied to it here.
     */
    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    public String getCurrVersionName() {
        return lastVersionName;
    }

    public void setCurrVersionName(String name) {
        lastVersionName = name;
    }

    public void updateCacheBmp(boolean refresh) {
    }

    /**
     * Logs "true" or "false" at error level for whether versionName and text are null.
     */
    public void printLog() {
        Log.e("xuan", "" + (versionName == null));
        Log.e("xuan", "" + (text == null));
    }
}
