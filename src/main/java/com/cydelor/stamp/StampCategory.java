/*
 * Represents one stamp category stored under a root path, either a downloaded folder or an assets
 * folder, whose config.json names the category and lists its stamps. Reading the name or the stamp
 * list triggers loadConfig, which reads config.json through loadUnEncryptString and builds one
 * Stamp per list entry under the same root. An optional url file beside it holds one line per
 * stamp, matched to stamps by list position in getStampUrl. Shop flags come from an attached
 * ResourceInfo and read as false when none is set. isNeedUpdate limits refreshes for each id
 * through shared preferences.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stamp category, which represents a stamp list. Configuration file for the category is
 * <code>config.json<code>, a <code>thumb.png<code> as thumbnail for the category is needed.
 * 
 */
public class StampCategory extends TemplateEncrypt {

    /**
     * Name of a plain-text file in the category root, read line by line; its n-th line is used as
     * the URL of the n-th stamp in config.json's list.
     */
    public static final String URL_LIST_FILE = "url";  //表情贴纸url
    private static final String LIST_FILE = "config.json";//表情贴纸配置文件数据
    /**
     * Prefix of the preference key; isNeedUpdate appends "_" and the id, e.g.
     * "stamp_detail_update_42".
     */
    public static final String SP_STAMP_DETAIL_KEY = "stamp_detail_update";

    /**
     * Null until loadConfig runs; a non-empty list marks the config as loaded, while an empty one
     * is rebuilt on the next access.
     */
    protected ArrayList<Stamp> stamps = null;
    private String mName = null, mTipsImageUrl;
    private String mThumbNetUrl, mPackageNetUrl;
    private int mResId;
    private boolean isYunStamp = false;
    private ResourceInfo mShopResourcePackageV2 = null;
    /**
     * Filled from the url file by loadStampUrls; stays empty if the file can't be read, so each
     * later lookup tries the read again.
     */
    private List<String> mStampUrlList = new ArrayList<String>();  //URL 列表

    public StampCategory(Context context, String path) {
        super(context, path);
    }

    public boolean isYunStamp() {
        return isYunStamp;
    }

    public void setYunStamp(boolean yunStamp) {
        isYunStamp = yunStamp;
    }

    public void setShopResourcePackageV2(ResourceInfo shopResource) {
        mShopResourcePackageV2 = shopResource;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    /**
     * Each shop flag below delegates to the attached ResourceInfo and reports false when none has
     * been set.
     */
    public boolean isRecommended() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption() {
        return mShopResourcePackageV2 == null ? false :  mShopResourcePackageV2.isResourceConsumption();
    }

    /**
     * 解析 config.json文件
     */
    protected synchronized void loadConfig() {
        // Skips parsing once stamps are loaded; synchronized so two threads can't build the list
        // at the same time.
        if(stamps != null && stamps.size() > 0) return;
        LogUtil.startLogTime("loadConfig");
        // If config.json can't be opened the string is null, the JSONObject constructor throws,
        // and the catch leaves stamps empty and mName unchanged.
        String jsonStr = loadUnEncryptString(LIST_FILE);
        // The list is replaced before parsing, so a failure part way through keeps the stamps
        // already added.
        stamps = new ArrayList<Stamp>();
        try {
            JSONObject listObj = new JSONObject(jsonStr);
            mName = decodeName(listObj.getString("name")); //获取名字。每个分类应该都有自己独一无二的名字。
            JSONArray jsonArray = listObj.getJSONArray("list");
            for(int i = 0, size = jsonArray.length(); i < size; i ++) {
                String stampName = jsonArray.getString(i);
                // Each list entry is a stamp sub-path resolved against this category's root, e.g.
                // root "/x/stamp_9" and entry "a" give "/x/stamp_9/a".
                Stamp stamp = new Stamp(context, mRoot + "/" + stampName);
                stamps.add(stamp);
            }
        } catch (Exception ex) {
        }

        LogUtil.stopLogTime("loadConfig");

    }

    private String decodeName(String name) {
        return name;
    }

    public String getName() {
        loadConfig();
        return mName;
    }

    public void setName(String name){
        mName = name;
    }


    public ArrayList<Stamp> getStamps() {
        loadConfig();
        return stamps;
    }

    public String getmTipsImageUrl() {
        return mTipsImageUrl;
    }

    public void setmTipsImageUrl(String mTipsImageUrl) {
        this.mTipsImageUrl = mTipsImageUrl;
    }

    public String getThumbNetUrl() {
        return mThumbNetUrl;
    }

    public void setThumbNetUrl(String thumbNetUrl) {
        this.mThumbNetUrl = thumbNetUrl;
    }

    public String getPackageNetUrl() {
        return mPackageNetUrl;
    }

    public void setPackageNetUrl(String packageNetUrl) {
        this.mPackageNetUrl = packageNetUrl;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    /**
     * Dropping the list makes loadConfig parse config.json again instead of returning early.
     */
    public void reload(){
        stamps = null;
        loadConfig();
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap bmp = null;
        try {
            // The base class loads thumb.png via openStream and caches it weakly; any failure
            // there falls through to a direct file read.
            bmp = super.getThumbnail();
        } catch (Exception e) {
        }
        // The fallback bitmap is not stored in thumbnailRef, so it is decoded afresh on every call
        // that reaches it.
        return bmp == null ? createUnEncryptThumb() : bmp;
    }

    /**
     * 直接从文件读取未加密的缩略图 thumb.png
     */
    private Bitmap createUnEncryptThumb() {
        Bitmap bitmap = null;
        // Only the file system is tried here, so an assets-based category gets null when the base
        // class also returned nothing.
        String fileName = mRoot + "/thumb.png";
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileName);
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                // Marks the image as drawn for 320 dpi so decoding scales it to the screen
                // density, e.g. by 1.5 on a 480 dpi screen.
                options.inDensity = 320;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception ex) {
        } finally {
            CommonUtil.closeSilently(stream);
        }
        return bitmap;
    }

    /**
     * 从本地获取json 文件
     * @param filename  json 文件名字
     */
    private String loadUnEncryptString(String filename) {
        String text = null;
        InputStream stream = null;
        String path = mRoot + "/" + filename;
        InputStreamReader reader = null;
        try {
            // Absolute paths are tried as files first; relative paths, and absolute ones with no
            // file behind them, are then tried as asset paths.
            if(path.startsWith("/")) {
                try {
                    stream = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (stream == null) {
                try {
                    stream = context.getAssets().open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Neither source opened: returns null, which makes loadConfig's JSON parse fail.
            if (stream == null)
                return text;
            reader = new InputStreamReader(stream);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            int n;
            // Reads 512-char chunks until read returns -1 at the end of the stream.
            while ((n = reader.read(buffer)) > 0)
                sb.append(buffer, 0, n);
            text = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            CommonUtil.closeSilently(reader);
            CommonUtil.closeSilently(stream);
        }
        return text;
    }


    /**
     * 本地没有贴纸且 url 文件不存在时返回 true
     */
    public boolean isLocalStampsInvalid()
    {
        loadConfig();
        File urlfile = new File(mRoot + "/" +URL_LIST_FILE);
        // The category counts as usable if config.json listed stamps or the url file exists.
        if( (stamps != null && stamps.size() > 0) || (urlfile.exists()))
            return false;
        return true;
    }

    /**
     * 判断是否需要更新 srcuid，每天最多一次。
     */
    public boolean isNeedUpdate(Context context, int srcuid) {
        boolean bNeedUpdate = false;
        // An id of 0 never needs an update and touches no preference.
        if(srcuid != 0) {
            SimpleDateFormat format = new SimpleDateFormat("dd");
            // Only the day of the month is stored, e.g. "07" becomes 7; any stored value other
            // than today's number, including the default -1 on a first call, records today and
            // returns true.
            int today = Integer.valueOf(format.format(new Date(System.currentTimeMillis())));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            int lastUpdateMillis = preferences.getInt(SP_STAMP_DETAIL_KEY + "_" + srcuid, -1);

            if (today != lastUpdateMillis) {
                editor.putInt(SP_STAMP_DETAIL_KEY + "_" + srcuid, today);
                editor.apply();
                bNeedUpdate = true;
            }
        }
        return bNeedUpdate;
    }

    public String getStampUrl(Stamp stamp) {
        loadConfig();
        loadStampUrls();
        try {
            // indexOf matches by root path through Template.equals; an unknown stamp gives -1, and
            // a url list shorter than the stamp list gives an out-of-range index, both caught and
            // returned as null.
            return mStampUrlList.get(stamps.indexOf(stamp));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取url 文件's 内容
     */
    private void loadStampUrls() {
        // Reads only while the list is empty; each line of the url file is appended in order.
        if(mStampUrlList==null || mStampUrlList.size() <= 0)
        try {
            String filename = mRoot + "/" + URL_LIST_FILE;
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            String line = null;
            while ((line = reader.readLine()) != null) {
                mStampUrlList.add(line);
            }
        } catch (Exception ex) {
        }
    }

}
