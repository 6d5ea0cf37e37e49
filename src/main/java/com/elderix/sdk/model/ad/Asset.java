/*
 * Base for parsed ad assets. create reads the "type" field, turns it into an AssetType and hands
 * the JSON to the matching subclass factory, which builds the concrete asset. Each asset keeps its
 * type, key, name and an update time. isRemote and isDownloadable default to false here, and the
 * file-backed subclasses override them.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Locale;

public abstract class Asset {
    private String key = null;

    public enum AssetType {
        UNKNOWN,
        IMAGE,
        VIDEO,
        REMOTE_FILE,
        TEXT_FILE,
        TEXT;

        /**
         * The match is case-insensitive through Locale.ROOT, so "image" and "Image" both give
         * IMAGE. Any name with no matching constant logs a warning and yields UNKNOWN.
         */
        public static AssetType parse(String type) {
            AssetType assetType = UNKNOWN;
            try {
                assetType = AssetType.valueOf(type.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                Logger.warn("Un-support asset type: %s", type.toUpperCase());
            }
            return assetType;
        }
    }

    private AssetType type = AssetType.UNKNOWN;
    private long updatedTime = 0;
    private String name = null;

    protected Asset(AssetType type, String key, long updatedTime, String name) {
        this.type = type;
        this.key = key;
        this.updatedTime = updatedTime;
        this.name = name;
    }

    /**
     * Returns null when "type" is missing, when it names UNKNOWN (no case matches), or when the
     * subclass factory fails. Errors are logged, not thrown.
     */
    public static Asset create(int timestamp, String key, JSONObject json) {
        Asset asset = null;
        try {
            AssetType assetType = AssetType.parse(json.getString("type"));
            switch (assetType) {
                case IMAGE:
                    asset = ImageAsset.fromJson(timestamp, key, json);
                    break;
                case VIDEO:
                    asset = VideoAsset.fromJson(timestamp, key, json);
                    break;
                case TEXT:
                    asset = TextAsset.fromJson(timestamp, key, json);
                    break;
                case REMOTE_FILE:
                    asset = RemoteFileAsset.fromJson(timestamp, key, json);
                    break;
                case TEXT_FILE:
                    asset = TextFileAsset.fromJson(timestamp, key, json);
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return asset;
    }

    public AssetType getType() {
        return this.type;
    }

    public long getUpdatedTime() {
        return this.updatedTime;
    }

    public boolean isRemote() {
        return false;
    }

    public boolean isDownloadable() {
        return false;
    }
}
