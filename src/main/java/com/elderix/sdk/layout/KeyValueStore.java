/*
 * File-backed store in which each key becomes a file path by prepending a fixed prefix;
 * per-provider values live under a network_<id> subdirectory. It also keeps an in-memory map of
 * the last write time per path, filled from the file's modification time on first read, which
 * ConfigLoader uses to age its entries. The methods ending in Raw, plus validateAndPut, fileExists
 * and writeFile, take full paths instead of keys.
 */
package com.elderix.sdk.layout;

import com.elderix.sdk.util.FileUtils2;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KeyValueStore {
    /**
     * Keyed by full path. Once cached, a time is replaced only by a write through this store or
     * dropped on remove, so changes made to the file outside this store are not seen.
     */
    private Map<String, Long> timestamps = new HashMap();
    private String prefix;

    public KeyValueStore(String prefix) {
        this.prefix = prefix;
    }

    public boolean putIfAllowed(String key, String val) {
        return validateAndPut(prefixKey(key), val);
    }

    public boolean validateAndPut(String key, String val) {
        // A failed write deletes the file and its time, so no earlier value survives.
        boolean okay = FileUtils2.writeFile(key, val);
        if (okay) {
            this.timestamps.put(key, Long.valueOf(System.currentTimeMillis()));
        } else {
            removeRaw(key);
        }
        return okay;
    }

    public long getTimestamp(String key) {
        return readTimestamp(prefixKey(key));
    }

    public long readTimestamp(String path) {
        long ret;
        if (this.timestamps.containsKey(path)) {
            ret = this.timestamps.get(path).longValue();
        } else {
            // The file time is cached on first read, including whatever FileUtils2 returns for a
            // missing file.
            ret = FileUtils2.getLastModified(path);
            this.timestamps.put(path, Long.valueOf(ret));
        }
        return ret;
    }

    public String getValue(String key) {
        return readRaw(prefixKey(key));
    }

    public JSONObject getJson(String key) {
        try {
            String val = readRaw(prefixKey(key));
            if (val != null && val.length() > 0) {
                return new JSONObject(val);
            }
        } catch (Exception e) {
            Logger.logException(e);
            // A value that fails to parse is deleted, so later reads return null instead of
            // failing again.
            remove(key);
        }
        return null;
    }

    public JSONObject getNetworkJson(int networkId, String key) {
        String path = networkKey(networkId, key);
        try {
            String val = readRaw(path);
            if (val != null && val.length() > 0) {
                return new JSONObject(val);
            }
        } catch (Exception e) {
            Logger.logException(e);
            removeRaw(path);
        }
        return null;
    }

    public String readRaw(String path) {
        return FileUtils2.readFile(path);
    }

    public boolean exists(String key) {
        return existsRaw(prefixKey(key));
    }

    public boolean existsRaw(String path) {
        return FileUtils2.fileExists(path);
    }

    public List<String> getList(String key) {
        List<String> ret = new ArrayList();
        String val = getValue(key);
        if (val != null) {
            try {
                // Copied into an ArrayList, so callers get a modifiable list rather than the
                // fixed-size Arrays.asList view.
                ret.addAll(parseList(val));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public void remove(String key) {
        removeRaw(prefixKey(key));
    }

    public void removeRaw(String path) {
        FileUtils2.deleteFile(path);
        this.timestamps.remove(path);
    }

    public String prefixKey(String key) {
        return this.prefix + key;
    }

    public String networkKey(int networkId, String key) {
        // Creates the directory as a side effect. Example: prefix p/, id 3 and key s give
        // p/network_3/s.
        String dirPath = this.prefix + "network_" + networkId;
        FileUtils2.createDirectory(dirPath);
        return dirPath + "/" + key;
    }

    private List<String> parseList(String str) {
        List<String> ret = new ArrayList();
        if (str == null) {
            return ret;
        }
        try {
            if (str.length() == 0) {
                return ret;
            }
            // '#!#%' contains no regex metacharacters, so it splits literally: a#!#%b gives [a,
            // b], and trailing empty parts are dropped.
            return Arrays.asList(str.split("#!#%"));
        } catch (Exception e) {
            Logger.logException(e);
            return ret;
        }
    }

    /** The file of a provider's own value (such as its script). */
    public String getProviderPath(int providerId, String key) {
        return networkKey(providerId, key);
    }

    public boolean fileExists(String path) {
        return existsRaw(path);
    }

    public boolean writeFile(String path, String value) {
        return validateAndPut(path, value);
    }
}
