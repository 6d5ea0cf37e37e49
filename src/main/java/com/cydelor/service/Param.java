/*
 * Holds one key and value and renders them as a query pair, which BaseServer joins with '&'. The
 * int constructor stores the decimal text, so 42 becomes "42".
 */
package com.cydelor.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter of a server request; toString gives "key=value" with the value URL-encoded.
 */
public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Param(String key, int value) {
        this(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        String encoded;
        try {
            // A null value renders as "key=". URLEncoder turns a space into '+', so "a b" becomes
            // "a+b".
            encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = value;
        }
        return key + "=" + encoded;
    }
}
