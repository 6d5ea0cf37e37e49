/*
 * Builds a text asset meant to be stored as a file. The text comes from JSON, and the file name
 * comes from the timestamp plus a hash of the text itself. The same text with the same timestamp
 * digits therefore yields the same name.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONObject;

public class TextFileAsset extends Asset {
    /**
     * No code here assigns size, so getSize returns -1.
     */
    private long size = -1;
    private String text = null;
    private String fileName = null;
    private String extension = null;

    public static TextFileAsset fromJson(int timestamp, String key, JSONObject json) {
        TextFileAsset asset = null;
        try {
            String text = json.getString("text");
            // Falls back to "txt" when "extension" is absent, so the name always has an extension,
            // e.g. "34567_<hash>.txt".
            String extension = json.optString("extension", "txt");
            String hash = StringUtils2.hash(text).substring(0, 8);
            String assetId = String.valueOf(timestamp);
            assetId = assetId.substring(Math.max(0, assetId.length() - 5));
            String fileName = String.format("%s_%s.%s", assetId, hash, extension);
            asset = new TextFileAsset(key, text, extension, fileName, 0);
        } catch (Exception e) {
            Logger.logException(e);
            asset = null;
        }
        return asset;
    }

    public TextFileAsset(String key, String text, String extension, String fileName, long updatedTime) {
        super(AssetType.TEXT_FILE, key, updatedTime, null);
        this.text = text;
        this.extension = extension;
        this.fileName = fileName;
    }

    public String getText() {
        return this.text;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
