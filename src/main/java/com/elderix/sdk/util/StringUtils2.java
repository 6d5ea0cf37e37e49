/*
 * Static helpers with no shared state: UUID-based ids, null-aware emptiness checks, extension
 * parsing for urls, a JSON array reader and hex digests. generateId is a random UUID with its
 * dashes removed, giving 32 hex characters. The digests encode the text as UTF-8 and treat null as
 * an empty string, so null input never makes them fail.
 */
package com.elderix.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * String helpers of the SDK: emptiness checks, ids, digests and file extensions.
 */
public class StringUtils2 {

    /** A new session id. */
    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * The extension of the url's last path segment, without the dot, query or fragment; "" when
     * it has none.
     */
    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // Only the last segment is searched, so a dot in a folder name does not count. A url
        // ending in / gives an empty name and so "". For archive.tar.gz the result is gz.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The strings of the array under key; an empty array when there is none. */
    public static String[] getStringArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // Each element is read with optString, so every slot of the result is filled.
            values[i] = array.optString(i);
        }
        return values;
    }

    /** The SHA-1 of the text as 40 hex digits. */
    public static String hash(String text) {
        return digest("SHA-1", text);
    }

    /** The MD5 of the text as 32 hex digits. */
    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(
                    (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two lowercase digits; for example, -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this only turns the checked
            // exception into an unchecked one that is not expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
