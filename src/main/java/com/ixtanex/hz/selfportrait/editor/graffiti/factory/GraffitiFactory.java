/*
 * Builds the list of graffiti packs from two sources: downloaded pack names supplied by
 * ResourceOrder and folder names under graffiti in the assets. getListItems lists downloaded packs
 * first, skipping those that match an asset folder, then every asset pack. getItemByName picks the
 * subclass for each source. The asset folder names are read once and cached in a static array
 * shared by these methods.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.factory;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GraffitiFactory {
    public static final String PATH = "graffiti";
    public static final String CONFIG = "config.json";
    public static final String THUMB = "thumb.png";
    private static  String [] itemsInAssets = null;

    private static void loadFromAssets() {
        // A failed asset listing leaves the cache null, so the next call tries again.
        if(itemsInAssets ==null) {
            try {
                itemsInAssets = AppConfig.getInstance().appContext.getResources().getAssets().list(PATH);
            } catch (IOException e) {
            }
        }
    }


    public static List<Graffiti> getListItems(Context context) {
        loadFromAssets();

        List<Graffiti> items = new ArrayList<>();
        // Without an asset listing the result is empty, downloaded packs included.
        if (itemsInAssets == null)
            return items;

        String[] graffitiNameList = ResourceOrder.getSequenceResourceUnique(ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI);
        if(graffitiNameList!=null && graffitiNameList.length!=0) {
            for (String i : graffitiNameList) {
                // Skips names ending with an asset folder name, so that pack is not listed twice.
                if (!containsInAssets(i))
                    items.add(getItemByName(context, false, i));
            }
        }

        if (itemsInAssets.length > 0) {

            for (String i : itemsInAssets) {
                items.add(getItemByName(context, true, i));
            }
        }

        return items;
    }

    public static Graffiti getItemByName(Context context, boolean inAssets, String name) {
        if (inAssets)
            return new AssetsGraffiti(context, name);

        return new DownloadedGraffiti(context, name);
    }

    private static boolean containsInAssets(String name) {
        for (String i : itemsInAssets) {
            // Matches by suffix, not equality: with an asset folder "pen", a downloaded name
            // "redpen" is also treated as present in assets.
            if (name.endsWith(i))
                return true;
        }
        return false;
    }

    public static boolean isDownloadedItem(Graffiti graffiti) {
        if (TextUtils.isEmpty(graffiti.getPath()))
            return false;

        // Packs whose getPath is null, as for YunGraffiti, count as not downloaded.
        return graffiti.getPath().startsWith(ResourceUtil.DOWNLOAD_FILE_PATH_GRAFFITI);
    }
}
