/*
 * The host choice lives in a static field shared by every instance and subclass, so setUseBetaHost
 * affects all later requests. request fetches a url's bytes through BitmapUtil.getBitmapHttpData
 * and decodes them as UTF-8. getThumbMap wraps that text in a ThumbMapResponse.
 */
package com.cydelor.shop.server;

import android.content.Context;

import com.cydelor.shop.server.response.ThumbMapResponse;
import com.cydelor.shop.util.BitmapUtil;

import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the shop server outside Retrofit: the sticker thumbnails of a sticker
 * package ("shop/maps"). HostProperty picks the formal or the beta host.
 */
public class ShopResourceServer {

    private static final String HOST = "http://app.shop-service.example/";
    private static final String BETA = "http://beta.shop-service.example/";
    private static final String ACTION_THUMB_MAP = "shop/maps?id=%d";

    static String sHost = HOST;

    protected final Context mContext;

    public ShopResourceServer(Context context) {
        mContext = context;
    }

    public static void setUseBetaHost(boolean useBetaHost) {
        sHost = useBetaHost ? BETA : HOST;
    }

    /**
     * Fetches the thumbnails of one sticker package; a failed request gives an unsuccessful
     * response.
     */
    public ThumbMapResponse getThumbMap(int shopMapId) {
        // Locale.US keeps the digits ASCII whatever the default locale, so id 12 gives
        // "shop/maps?id=12" after the host.
        return new ThumbMapResponse(request(sHost + String.format(java.util.Locale.US, ACTION_THUMB_MAP, shopMapId)));
    }

    /**
     * GET of the url; the body as text, or null when the request fails or the body is incomplete.
     */
    static String request(String url) {
        byte[] data = BitmapUtil.getBitmapHttpData(url);
        // A null from the fetch passes through, and ThumbMapResponse reads it as failure.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
