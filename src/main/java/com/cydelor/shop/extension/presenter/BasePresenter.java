/*
 * Shared base for the shop presenters, holding the activity, a ShopResourceManager built from its
 * application context and the ApiManager singleton. Subclasses take a view through registeListener
 * and filter parsed lists in getTransShopList; getShopResourcePackageV2 parses cached or fetched
 * JSON, and isNeedUpdateData allows one refresh per key per day.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BasePresenter {
    protected ShopResourceManager resourceManager = null;
    protected ApiManager apiManager = ApiManager.getInstance();
    protected Activity activity = null;
    protected Dialog dialog = null;


    public BasePresenter(Activity activity) {
        this.activity = activity;
        resourceManager = new ShopResourceManager(activity.getApplicationContext());
    }

    public void showLoading(){}

    public void hideLoading() {}

    /**
     * 每个 key 每天只需更新一次，记录当前的日期（月中的第几天）
     */
    public boolean isNeedUpdateData(String uniqueName) {
        boolean isNeedUpdate = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the day of the month is kept, so the first call for a key (stored -1) returns true,
        // a later call on the same day returns false, and the 5th of one month matches the 5th of
        // the next. The stamp is written as soon as true is returned, before the caller fetches
        // anything.
        int day = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        if (day != sharedPreferences.getInt(uniqueName, -1)) {
            //日期变了
            editor.putInt(uniqueName, day);
            editor.apply();
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    public abstract List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> shopResourcePackageV2List);

    public List<ShopResourcePackageV2> getShopResourcePackageV2(String shopResourceV2WithStringResponse) {
        List<ShopResourcePackageV2> shopLists = null;
        // Gives null for an empty string or when parsing yields no object; otherwise the reply's
        // list, which may itself be null.
        if (!TextUtils.isEmpty(shopResourceV2WithStringResponse)) {
            ShopResourceResponseV2 shopResourceResponseV2 = JsonUtils.parseObject(shopResourceV2WithStringResponse, ShopResourceResponseV2.class);
            if (shopResourceResponseV2 != null) {
                shopLists = shopResourceResponseV2.getShoplist();
            }
        }
        return shopLists;
    }

    public abstract void registeListener(Object view);

}
