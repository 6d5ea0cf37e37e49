/*
 * Reduces a URL to its scheme and host plus a trailing slash, dropping any port, path and query.
 */
package com.cydelor.common.network.util;

import android.text.TextUtils;

import com.cydelor.common.utils.DebugUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtil {

    /**
     * Return Base Url
     *
     * @param url url
     * @return Base Url
     */
    public static String getBaseUrl(String url) {
        // Empty or null input triggers a DebugUtils assertion and returns null.
        if (TextUtils.isEmpty(url)) {
            DebugUtils.Assert(false);
            return null;
        }

        StringBuilder baseUrl = new StringBuilder();
        try {
            URI uri = new URI(url);
            // A URL without a scheme or host, such as a relative path, yields an empty string;
            // only input that fails to parse is returned unchanged.
            if (!TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())) {
                baseUrl.append(uri.getScheme());
                baseUrl.append("://");
                baseUrl.append(uri.getHost());
                baseUrl.append("/");
            }
            return baseUrl.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }
}
