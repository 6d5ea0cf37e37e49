package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONObject;

public class ImageAsset extends Asset {
    private int width = 0;
    private int height = 0;
    private long size = 0;
    private String url = null;
    private String hash = null;
    private String md5 = null;
    private String fileName = null;

    /**
     * hash holds the whole URL for a local file and eight hash characters otherwise.
     */
    private ImageAsset(String key, long updatedTime, String name, String url, String hash, String md5, long size, int width, int height, String fileName) {
        super(AssetType.IMAGE, key, updatedTime, name);
        this.url = url;
        this.hash = hash;
        this.width = width;
        this.height = height;
        this.size = size;
        this.fileName = fileName;


        this.md5 = md5;
    }

    public static ImageAsset fromJson(int timestamp, String key, JSONObject json) {
        ImageAsset asset = null;
        try {
            // The JSON value is multiplied by 1000, e.g. 1700 becomes 1700000.
            long updatedTime = json.getLong("updated_time") * 1000;
            long size = json.getLong("size");
            int width = json.getInt("width");
            int height = json.getInt("height");
            // md5 and name are optional and stay null when absent. The other fields are required,
            // and a missing one makes fromJson log and return null.
            String md5 = json.optString("md5", null);
            String url = json.getString("url");
            boolean isLocalFile = url.startsWith("file://");
            String name = json.optString("name", null);
            String hash = isLocalFile ? url : StringUtils2.hash(url).substring(0, 8);
            String assetId = String.valueOf(timestamp);
            // Keeps the last five digits of the timestamp, e.g. 1234567 gives "34567"; a shorter
            // value such as 42 is kept whole.
            assetId = assetId.substring(Math.max(0, assetId.length() - 5));
            String fileExtension = StringUtils2.getExtension(url);

            // local files keep their own name; remote ones get "<last 5 digits>_<hash>.<ext>"
            String fileName = isLocalFile ? url.substring(url.lastIndexOf("/") + 1) : String.format("%s_%s%s", assetId, hash, fileExtension.equals("") ? "" : "." + fileExtension);
            asset = new ImageAsset(key, updatedTime, name, url, hash, md5, size, width, height, fileName);
        } catch (Exception e) {
            Logger.logException(e);
            asset = null;
        }
        return asset;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public long getSize() {
        return this.size;
    }

    public String getMd5() { return this.md5; }

    @Override
    public boolean isRemote() {
        return this.url != null && !this.url.startsWith("file://");
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
