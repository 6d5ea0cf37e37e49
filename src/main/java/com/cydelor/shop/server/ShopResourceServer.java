package com.cydelor.shop.server;

import android.content.Context;

import com.cydelor.shop.server.response.ThumbMapResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        return new ThumbMapResponse(request(sHost + String.format(java.util.Locale.US, ACTION_THUMB_MAP, shopMapId)));
    }

    /**
     * GET of the url; the body as text, or null when the request fails or does not answer 200.
     */
    static String request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
