/*
 * Holds parsed assets by upper-cased key. As each asset is stored, the map records which asset
 * types are present and which keys hold REMOTE_FILE assets. load fills the map from JSON, and
 * lookups by AssetSlot use the enum constant's name as the key.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class AssetMap extends HashMap<String, Asset> {
    /**
     * Lists only REMOTE_FILE keys. Image and video assets are not listed, even when their isRemote
     * is true.
     */
    private List<String> remoteKeys = null;
    private Set<Asset.AssetType> types = null;

    public AssetMap() {
        super();
        this.remoteKeys = new ArrayList<String>();
        this.types = new HashSet<Asset.AssetType>();
    }

    public static AssetMap load(int timestamp, JSONObject json) {
        AssetMap result = null;
        try {
            result = new AssetMap();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Asset asset = Asset.create(timestamp, key, json.getJSONObject(key));
                if (asset != null) {
                    // Upper-casing lets a JSON key such as "image1" match AssetSlot.IMAGE1 in
                    // hasSlot and getAsset. Assets that fail to parse are left out.
                    result.putAsset(key.toUpperCase(Locale.ROOT), asset);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            result = null;
        }
        return result;
    }

    /**
     * Sends every put through putAsset, so remoteKeys and types stay in step with the map.
     */
    @Override
    public Asset put(String key, Asset asset) {
        return this.putAsset(key, asset);
    }

    /**
     * A null asset throws here. Replacing an existing key adds it to remoteKeys again and keeps
     * the old asset's type in types.
     */
    public Asset putAsset(String key, Asset asset) {
        if (asset.getType() == Asset.AssetType.REMOTE_FILE) {
            remoteKeys.add(key);
        }
        types.add(asset.getType());
        return super.put(key, asset);
    }

    public boolean hasType(Asset.AssetType type) {
    	return types.contains(type);
    }

    public boolean hasSlot(AssetSlot slot) {
        return this.containsKey(slot.toString());
    }

    public Asset getAsset(AssetSlot slot) {
        return this.get(slot.toString());
    }

    public List<String> getRemoteKeys() {
        return remoteKeys;
    }
}
