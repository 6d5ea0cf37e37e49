/*
 * Builds and caches the process-wide list of stamp categories. getCates first adds downloaded
 * categories in the order given by ResourceOrder, then any other stamp_ folders under the app's
 * files directory, then the built-in asset categories. Downloaded folders whose names end with an
 * asset category name are skipped. The cached list is returned until reset clears it.
 */
package com.cydelor.stamp;

import android.content.Context;

import com.melmemex.base.ResourceOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampCategoryFactory {
    public static final String STAMP = "stamps";
    public static final String STAMP_ = "stamp_";
    public static final String[] mLocalAssetsCategory = {"emojis","animalface"}; //本地asset 资源文件列表

    /**
     * Static cache filled by getCates and kept until reset is called, so packages downloaded later
     * appear only after a reset.
     */
    private static List<StampCategory> mCates = null;
    
    public static List<StampCategory> getCates(Context context) {
        String baseDir = context.getFilesDir().getAbsolutePath() + "/.CandySelfie/";

        if (mCates != null)
            return mCates;

        mCates = new ArrayList<StampCategory>();

        /*按资源顺序列表加载*/
        String[] orderArray = ResourceOrder.getSequenceResourceUnique(7);
        if(orderArray != null && orderArray.length != 0) {
            for (String s : orderArray) {
                // First read from sequence file, which defines display order
                String name = STAMP_ + s;
                // Each sequence entry maps to a folder named stamp_ plus the entry; packages with
                // five or fewer stamps, including folders that don't exist and so have none, are
                // left out.
                if(!containsInAssetsWithinFileName(name)) {
                    try {
                        StampCategory gall = new StampCategory(context, baseDir + name);
                        if (gall.getStamps().size() > 5) // filter bad stamp package
                            mCates.add(gall);
                    } catch (Exception ex) {}
                }
            }

        }

        File baseDirectory = new File(baseDir);

        /*解析 stamp_ 文件夹，已下载的表情资源包*/
        if (baseDirectory.exists()) {
            for (File gallFile : new File(baseDir).listFiles()) {
                if (gallFile.getName().startsWith(STAMP_)) {
                    if(!containsInAssetsWithinFileName(gallFile.getName())
                            && !containsInSequenceResource(orderArray, gallFile.getName()) ) {
                        try {
                            StampCategory gall = new StampCategory(context, gallFile.getAbsolutePath());
                            if (gall.getStamps().size() > 5) // filter bad stamp package
                                mCates.add(gall);
                        } catch (Exception ex) {}
                    }
                }
            }
        }

        /** 加载assets 的配置项*/
        for(String category : mLocalAssetsCategory){
            // Asset categories are appended last and without the stamp-count check.
            mCates.add(generateCategory(context, category));
        }

        return mCates;
    }


    private static boolean containsInSequenceResource(String[] orderArray, String fileName) {
        if(orderArray != null && orderArray.length > 0) {
            for(String s : orderArray) {
                String tmp = STAMP_ + s;
                if(fileName.equals(tmp)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reset() {
        mCates = null;
    }


    /**
     * 判断是否在 assets目录
     * @param fileName  文件名
     */
    public static boolean containsInAssetsWithinFileName(String fileName){
        for(String category : mLocalAssetsCategory){
            // Case-insensitive suffix match, e.g. "stamp_Emojis" ends with "emojis" and counts as
            // an asset category.
            if(fileName.toLowerCase().endsWith(category)){
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否在 assets目录
     * @param fileName  文件名
     */
    public static boolean containsInAssets(String fileName){
        for(String category : mLocalAssetsCategory){
            if(category.equals(fileName)){
                return true;
            }
        }

        return false;
    }


    /**
     * 加载本地 assets 目录下的贴纸资源
     */
    public static StampCategory generateCategory(Context context, String catName) {
        // Yields a relative path such as "stamps/emojis" when the separator is '/', so
        // Template.openStream reads it from assets.
        return new StampCategory(context, STAMP + File.separator + catName);
    }


}
