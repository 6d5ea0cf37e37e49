/*
 * Parses a video asset's JSON into its URL, size, dimensions, duration, optional md5 and name, and
 * a local file name. Width and height can be changed after parsing through their setters. The
 * other values are fixed by fromJson.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONObject;

public class VideoAsset extends Asset {
    private int width = 0;
    private int height = 0;
    private int duration = 0;
    private long size = 0;
    private String url = null;
    private String hash = null;
    private String md5 = null;
    private String fileName = null;

    private VideoAsset(String key, long updatedTime, String name, String url, String hash, String md5, long size, int width, int height, int duration, String fileName) {
        super(AssetType.VIDEO, key, updatedTime, name);
        this.url = url;
        this.hash = hash;
        this.md5 = md5;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.fileName = fileName;
    }

    public static VideoAsset fromJson(int timestamp, String key, JSONObject json) {
        VideoAsset asset = null;
        try {
            // size, updated_time, width, height, duration and url are required. A missing one, or
            // a hash shorter than eight characters, makes fromJson log and return null.
            long size = json.getLong("size");
            // Multiplied by 1000 as for images, e.g. 1700 becomes 1700000.
            long updatedTime = json.getLong("updated_time") * 1000;
            int width = json.getInt("width");
            int height = json.getInt("height");
            int duration = json.getInt("duration");
            String name = json.optString("name", null);
            String md5 = json.optString("md5", null);


            String url = json.getString("url");
            String hash = StringUtils2.hash(url).substring(0, 8);
            String assetId = String.valueOf(timestamp);
            // Keeps the last five digits of the timestamp, e.g. 1234567 gives "34567"; a shorter
            // value is kept whole.
            assetId = assetId.substring(Math.max(0, assetId.length() - 5));
            String fileExtension = StringUtils2.getExtension(url);
            String fileName = String.format("%s_%s%s", assetId, hash, fileExtension.equals("") ? "" : "." + fileExtension);
            asset = new VideoAsset(key, updatedTime, name, url, hash, md5, size, width, height, duration, fileName);
        } catch (Exception e) {
            Logger.logException(e);
            asset = null;
        }
        return asset;
    }

    public String getUrl() {
        return this.url;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return this.duration;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    public boolean isRemote() {
        return this.url != null && !this.url.startsWith("file://");
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
