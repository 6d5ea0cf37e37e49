/*
 * Parses a generic downloadable file asset. It keeps the URL, size and optional md5, and derives a
 * local file name from three parts: the last five digits of the timestamp, the first eight
 * characters of a hash of the URL, and the URL's extension.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONObject;

public class RemoteFileAsset extends Asset {
    private long size = 0;
    private String url = null;
    private String md5 = null;
    private String fileName = null;

    public static RemoteFileAsset fromJson(int timestamp, String key, JSONObject json) {
        RemoteFileAsset asset = null;
        try {
            // size and url are required and md5 is optional. A missing field, or a hash shorter
            // than eight characters, makes fromJson log and return null.
            long size = json.getLong("size");
            String md5 = json.optString("md5", null);
            String url = json.getString("url");
            String hash = StringUtils2.hash(url).substring(0, 8);
            String assetId = String.valueOf(timestamp);
            assetId = assetId.substring(Math.max(0, assetId.length() - 5));
            String fileExtension = StringUtils2.getExtension(url);
            // Example: timestamp 1234567 and a URL ending in ".zip" give "34567_<hash>.zip". A URL
            // with no extension gives "34567_<hash>".
            String fileName = String.format("%s_%s%s", assetId, hash, fileExtension.equals("") ? "" : "." + fileExtension);
            // The update time is always 0 and no name is kept, unlike image and video assets.
            asset = new RemoteFileAsset(key, url, md5, fileName, 0, size);
        } catch (Exception e) {
            Logger.logException(e);
            asset = null;
        }
        return asset;
    }

    private RemoteFileAsset(String key, String url, String md5, String fileName, long updatedTime, long size) {
        super(AssetType.REMOTE_FILE, key, updatedTime, null);
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.fileName = fileName;
    }

    public long getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getFileName() {
        return this.fileName;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
