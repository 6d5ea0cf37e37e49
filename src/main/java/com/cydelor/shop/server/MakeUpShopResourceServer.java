/*
 * preLoadYunTemplate fetches the template list on its own thread and saves the raw JSON in private
 * SharedPreferences only when it parses. getYunMakeUpTemplate parses the saved JSON on each call.
 * The host comes from ShopResourceServer.sHost when the request runs.
 */
package com.cydelor.shop.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.shop.model.ResourcePackage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * The makeup templates (shop category 16) of the shop server: preLoadYunTemplate fetches the list
 * in the background and keeps it, getYunMakeUpTemplate reads what was kept.
 */
public class MakeUpShopResourceServer extends ShopResourceServer {

    /**
     * Asks for page 1 with up to 100 entries, so templates past that count are never requested.
     */
    private static final String ACTION_LIST = "shop/list?appid=1&ct=16&ver=113&page=1&pageCount=100";
    private static final String SP_NAME = "shop_makeup_server";
    private static final String SP_KEY_LIST = "makeup_template_list";

    public MakeUpShopResourceServer(Context context) {
        super(context);
    }

    public void preLoadYunTemplate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = request(sHost + ACTION_LIST);
                // A failed request or an unparsable answer keeps the earlier saved list.
                if (parse(json) != null) {
                    preferences().edit().putString(SP_KEY_LIST, json).apply();
                }
            }
        }, "preLoadYunTemplate").start();
    }

    public List<ResourcePackage> getYunMakeUpTemplate() {
        List<ResourcePackage> list = parse(preferences().getString(SP_KEY_LIST, null));
        // Never null: it is an empty list before the first successful preload.
        return list == null ? new ArrayList<ResourcePackage>() : list;
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static List<ResourcePackage> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The JSON must carry the list under "shoplist", matching the field name. A missing
            // key yields null.
            ShopList shopList = new Gson().fromJson(json, ShopList.class);
            return shopList == null ? null : shopList.shoplist;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static class ShopList {
        List<ResourcePackage> shoplist;
    }
}
