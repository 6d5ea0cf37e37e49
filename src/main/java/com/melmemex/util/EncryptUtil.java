/*
 * Hashes text as UTF-8 with MessageDigest and writes the digest as lower-case hex. The map form
 * first builds a canonical query string, so the same parameters always give the same signature
 * whatever the map's iteration order.
 */
package com.melmemex.util;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** Request signatures: lower-case hex digests. */
public class EncryptUtil {
    public static String MD5(String text) {
        return digest("MD5", text);
    }

    public static String SHA1(String text) {
        return digest("SHA-1", text);
    }

    /** The SHA-1 of the parameters as "k1=v1&k2=v2…", keys in ascending order. */
    public static String SHA1(Map<String, ?> params) throws DigestException {
        if (params == null) {
            throw new DigestException("no parameters to sign");
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in natural String order, which is case-sensitive ("B" before "a").
        // Values are appended through String.valueOf, so null becomes "null". For example, {b=2,
        // a=1} is signed as "a=1&b=2".
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return SHA1(sb.toString());
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding to two digits keeps leading zeros: byte -1 gives
                // "ff" and byte 5 gives "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as null text, answers an empty string instead of throwing.
            return "";
        }
    }
}
