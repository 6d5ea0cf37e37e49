/*
 * Maps shop resource packages to where their files live, checks whether they are bundled,
 * downloaded or staged, and registers or removes them. init sets the static base folders under the
 * app's files directory. Every path, status and delete method reads those folders, so init must
 * run first. Each method switches on the package category. The status and delete methods build on
 * the local, asset and temp paths and on the asset checks. Filter packages also go through
 * FilterFactory, whose category and filter lists are changed and then saved.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterFactory;
import com.melmemex.util.CommonUtil;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.StampCategoryFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {
    /**
     * Caches of asset folder listings, one per asset folder, filled on first use. Once set they
     * are reused for the life of the process, which works because assets cannot change while the
     * app runs. Both isResourceInAssert overloads share them.
     */
    private static List<String> mListMakeupv2Local = null;
    private static List<String> mListParticle2Local = null;
    private static List<String> mListFont2Local = null;
    private static List<String> mListGraffiti2Local = null;

    /**
     * Absolute base folders, each ending in a separator and set only by init. Before init they are
     * null, so any path built from them begins with the text null.
     */
    public static String DOWNLOAD_FILE_PATH;
    public static String DOWNLOAD_FILE_PATH_ES_MAKEUPV2;
    public static String DOWNLOAD_FILE_PATH_ES_COLLAGEEX;
    public static String DOWNLOAD_FILE_PATH_FILTER;
    public static String DOWNLOAD_FILE_PATH_PARTICLE;
    public static String DOWNLOAD_FILE_PATH_FONT;
    public static String DOWNLOAD_FILE_PATH_GRAFFITI;


    /**
     * Suffix added to a package's local path to name its staging folder; see
     * getResourceTempLocalPath.
     */
    public static final String TEMP = "_tempv0403";
    /**
     * Folder names used both for the local download folders and for the asset folders. Collages
     * are the exception: their local folder is COLLAGEEX but their asset folder is COLLAGE.
     */
    public static final String MAKEUPV2 = "simple_v2";
    public static final String STAMPS = "stamps";
    public static final String FILTER = "filters";
    public static final String COLLAGEEX = "new_collage_list";
    public static final String COLLAGE = "collage";
    public static final String PARTICLE = "particle";
    public static final String FONT = "font";
    public static final String GRAFFITI = "graffiti";

    /**
     * Each base folder is filesDir + separator + name + separator. For example, a files dir of
     * /data/x/files with FILTER gives /data/x/files/filters/. The common download folder, which
     * stickers use, has its own dot-prefixed name instead of one of the constants. The library's
     * ResourceUtil is initialised with the same context.
     */
    public static void init(@NonNull Context context) {
        DOWNLOAD_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = context.getFilesDir().getAbsolutePath() + File.separator + MAKEUPV2 + File.separator;
        DOWNLOAD_FILE_PATH_ES_COLLAGEEX = context.getFilesDir().getAbsolutePath() + File.separator + COLLAGEEX + File.separator;
        DOWNLOAD_FILE_PATH_FILTER = context.getFilesDir().getAbsolutePath() + File.separator + FILTER + File.separator;
        DOWNLOAD_FILE_PATH_PARTICLE = context.getFilesDir().getAbsolutePath() + File.separator + PARTICLE + File.separator;
        DOWNLOAD_FILE_PATH_FONT = context.getFilesDir().getAbsolutePath() + File.separator + FONT + File.separator;
        DOWNLOAD_FILE_PATH_GRAFFITI = context.getFilesDir().getAbsolutePath() + File.separator + GRAFFITI + File.separator;
        com.melmemex.util.ResourceUtil.init(context);
    }

    public static String getResourceTempLocalPath(ShopResourcePackageV2 resourcePackage) {
        // The staging folder sits beside the final one: a filter package with event name abc gives
        // .../files/filters/abc_tempv0403. For an unknown category the base path is empty, so the
        // result is just the suffix.
        return getResourceLocalPath(resourcePackage) + TEMP;
    }

    /**
     * The final download folder is the category's base folder plus the event name. Collages use
     * the title instead, and stickers get a stamp_ prefix inside the common download folder. No
     * trailing separator is added, so callers put File.separator before a file name. Categories
     * outside the switch give an empty string.
     */
    public static String getResourceLocalPath(ShopResourcePackageV2 resourcePackage) {
        String path = "";
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                path = DOWNLOAD_FILE_PATH_FILTER + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                path = DOWNLOAD_FILE_PATH_ES_COLLAGEEX + resourcePackage.getTitle();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = DOWNLOAD_FILE_PATH + "stamp_" + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = DOWNLOAD_FILE_PATH_PARTICLE + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = DOWNLOAD_FILE_PATH_FONT + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = DOWNLOAD_FILE_PATH_GRAFFITI + resourcePackage.getEventname();
                break;
        }
        return path;
    }

    /**
     * Same layout as the package overload, but every category is keyed by the resource name,
     * collages included.
     */
    public static String getResourceLocalPath(@NonNull ResourceInfo info) {
        String path = "";
        switch (info.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                path = DOWNLOAD_FILE_PATH_FILTER + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                path = DOWNLOAD_FILE_PATH_ES_COLLAGEEX + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = DOWNLOAD_FILE_PATH + "stamp_" + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = DOWNLOAD_FILE_PATH_PARTICLE + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = DOWNLOAD_FILE_PATH_FONT + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = DOWNLOAD_FILE_PATH_GRAFFITI + info.getResourceName();
                break;
        }
        return path;
    }

    /**
     * Returns a path relative to the assets root with no leading separator, for example
     * filters/abc for a filter package named abc. Collages use the COLLAGE asset folder and the
     * title. Unknown categories give an empty string.
     */
    public static String getAssetsPath(@NonNull ShopResourcePackageV2 resourcePackage) {
        String path = "";
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = MAKEUPV2 + File.separator + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                path = FILTER + File.separator + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                path = COLLAGE + File.separator + resourcePackage.getTitle();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = STAMPS + File.separator + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = PARTICLE + File.separator + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = FONT + File.separator + resourcePackage.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = GRAFFITI + File.separator + resourcePackage.getEventname();
                break;
        }
        return path;
    }

    /**
     * Particle, font and graffiti are keyed by the event name here, while the other categories use
     * the resource name.
     */
    public static String getAssetsPath(@NonNull ResourceInfo info) {
        String path = "";
        switch (info.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = MAKEUPV2 + File.separator + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                path = FILTER + File.separator + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                path = COLLAGE + File.separator + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = STAMPS + File.separator + info.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = PARTICLE + File.separator + info.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = FONT + File.separator + info.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = GRAFFITI + File.separator + info.getEventname();
                break;
        }
        return path;
    }

    /**
     * 将资源所属的包插入到本地资源列表中
     */
    public static boolean insertLocalResourcePackage(@NonNull Context context, @NonNull ShopResourcePackageV2 resourcePackage) {
        // Only filter packages need registering; every other category skips the switch body and
        // reports success.
        boolean result = true;
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER://新增滤镜商店分类
                String path;
                // FilterCategory is given whichever path holds the package: the asset path for
                // bundled filters, the local folder for downloaded ones.
                if (isResourceInAssert(context, resourcePackage)) {
                    path = getAssetsPath(resourcePackage);
                } else {
                    path = getResourceLocalPath(resourcePackage);
                }
                FilterCategory newFilterCategory = new FilterCategory(context, path);
                // Inserting at index 0 puts the new category first. The contains check, which
                // relies on FilterCategory's own equality, keeps a repeat insert from adding the
                // category twice.
                if (!FilterFactory.getCategory().contains(newFilterCategory)) {
                    FilterFactory.getCategory().add(0, newFilterCategory);
                }
                ArrayList<Filter> newFilters = newFilterCategory.getFilters();
                // If the filter list is null, registration is skipped and the method still returns
                // true.
                if (newFilters != null) {
                    // Makes sure a Filters/ folder exists under the common download folder before
                    // the filters are added.
                    String fileFilters = DOWNLOAD_FILE_PATH + "Filters/";
                    try {
                        File fileSave = new File(fileFilters);
                        if (!fileSave.exists()) {
                            fileSave.mkdir();
                        }
                        // New filters go to the front of the global filter list, so they are
                        // listed before existing ones.
                        FilterFactory.getFilters().addAll(0, newFilters);
                    } catch (NullPointerException e) {
                    } finally {
                        CommonUtil.closeSilently((Closeable) null);
                    }
                    // Saving after both lists are updated stores the new category and its filters
                    // together.
                    FilterFactory.save();
                    // A category that yields an empty filter list counts as a failed insert, and
                    // the manager reports that as a download failure.
                    result = newFilters.size() > 0;
                }
                break;
        }
        return result;
    }

    /**
     * 是否为内置资源
     */
    public static boolean isResourceInAssert(Context context, ShopResourcePackageV2 resourcePackage) {
        // The particle, font and graffiti branches each return as soon as their lookup succeeds.
        // If listing the asset folder throws, the exception is printed and control moves on to the
        // checks below, where the makeup branch handles the category. These lookups need an exact
        // match between the event name and an asset folder entry.
        boolean isInAssert = false;
        if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            try {
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(PARTICLE));
                }
                isInAssert = mListParticle2Local.contains(resourcePackage.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(FONT));
                }
                isInAssert = mListFont2Local.contains(resourcePackage.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            try {
                if (mListGraffiti2Local == null) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(GRAFFITI));
                }
                isInAssert = mListGraffiti2Local.contains(resourcePackage.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any category not handled above, including collages, is checked against the makeup assets.
        if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            // Filters and stickers are checked by their own factories rather than by an asset
            // listing.
            isInAssert = FilterFactory.constainsInAssets(resourcePackage.getEventname());
        } else if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            isInAssert = StampCategoryFactory.containsInAssets(resourcePackage.getEventname());
        } else {
            try {
                // If listing throws, the cache stays null, so the next call lists the folder
                // again.
                if (mListMakeupv2Local == null) {
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(MAKEUPV2));
                }
                isInAssert = mListMakeupv2Local.contains(resourcePackage.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isInAssert;
    }

    /**
     * 是否为内置资源
     */
    public static boolean isResourceInAssert(Context context, ResourceInfo info) {
        // Same checks as the package overload, except that filters, stickers and the makeup
        // fallback are looked up by resource name; particle, font and graffiti still use the event
        // name. The caches are shared, so whichever overload runs first fills them.
        boolean isInAssert = false;
        if (info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            try {
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(PARTICLE));
                }
                isInAssert = mListParticle2Local.contains(info.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(FONT));
                }
                isInAssert = mListFont2Local.contains(info.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            try {
                if (mListGraffiti2Local == null) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(GRAFFITI));
                }
                isInAssert = mListGraffiti2Local.contains(info.getEventname());
                return isInAssert;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            isInAssert = FilterFactory.constainsInAssets(info.getResourceName());
        } else if (info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            isInAssert = StampCategoryFactory.containsInAssets(info.getResourceName());
        } else {
            try {
                if (mListMakeupv2Local == null) {
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(MAKEUPV2));
                }
                isInAssert = mListMakeupv2Local.contains(info.getResourceName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isInAssert;
    }

    /**
     * 资源是否已下载
     */
    public static int isResourceDownloaded(Context context, ShopResourcePackageV2 resourcePackage) {
        // Returns an int status, not a boolean: STATUS_DOWNLOADED (2) or STATUS_UNDOWNLOAD (0),
        // never STATUS_DOWNLOADING, which only ShopResourceManager reports. Categories outside the
        // switch stay undownloaded.
        boolean isDownload = false;
        String path = "";
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = getResourceLocalPath(resourcePackage);
                File file = new File(path);
                // Makeup counts as downloaded when its local folder exists and holds at least one
                // entry. An empty folder does not count, and neither does one for which list
                // returns null.
                if (file.exists()) {
                    String[] files = file.list();
                    if (files != null && files.length > 0) {
                        isDownload = true;
                    }
                }

                // Declared inside the makeup case but in scope for the whole switch block, which
                // is why the filter case can assign it without declaring it.
                boolean isInAssert = false;
                if (!isDownload) {
                    try {
                        String[] files = context.getAssets().list(MAKEUPV2);
                        if (files != null) {
                            for (String f : files) {
                                // This is a suffix match, not an exact one: event name rose
                                // matches asset folders named rose or wildrose.
                                if (f.endsWith(resourcePackage.getEventname())) {
                                    isInAssert = true;
                                    break;
                                }
                            }
                        }
                        isDownload = isInAssert;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // A filter counts only if its category is registered in FilterFactory and its
                // files exist, either bundled in assets or as a local folder. A local folder
                // without a registered category reads as undownloaded.
                isInAssert = isResourceInAssert(context, resourcePackage);
                if (isInAssert) {
                    path = getAssetsPath(resourcePackage);
                } else {
                    path = getResourceLocalPath(resourcePackage);
                }
                FilterCategory filterCategory = new FilterCategory(context, path);
                if (FilterFactory.getCategory().contains(filterCategory) && (isInAssert || FileUtils.isFolderExist(path))) {
                    isDownload = true;
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                // Collages are judged by title through TemplateCollageCategory, with no local path
                // built here.
                isDownload = TemplateCollageCategory.isResourceExist(context, resourcePackage.getTitle());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = getResourceLocalPath(resourcePackage);
                // Sticker, particle and graffiti packages count once config.json is inside their
                // folder, and fonts need typeface.ttf. The bundled assets are not consulted for
                // these categories.
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = getResourceLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = getResourceLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = getResourceLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
        }
        return isDownload ? ShopResourceManager.STATUS_DOWNLOADED : ShopResourceManager.STATUS_UNDOWNLOAD;
    }

    /**
     * Looks in the staging folder for the marker each category needs: string.json for makeup,
     * typeface.ttf for fonts, config.json for the rest, and just the folder's presence for
     * collages. It takes no context because it never looks at assets.
     */
    public static int isTempResourceDownloaded(ShopResourcePackageV2 resourcePackage) {
        boolean isDownload = false;
        String path;
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "string.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFolderExist(path);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = getResourceTempLocalPath(resourcePackage);
                isDownload = FileUtils.isFileExist(path + File.separator + "config.json");
                break;
        }
        return isDownload ? ShopResourceManager.STATUS_DOWNLOADED : ShopResourceManager.STATUS_UNDOWNLOAD;
    }

    /**
     * Undoes a download. File-based categories lose their local folder, filters are also
     * unregistered from FilterFactory, and collages are removed through TemplateCollageCategory.
     * Unknown categories are left alone.
     */
    public static void deleteResPackage(Context context, ShopResourcePackageV2 resourcePackage) {
        boolean isInAssert;
        String path;
        switch (resourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                path = getResourceLocalPath(resourcePackage);
                // Skips deletion when no path was built.
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.deleteDir(path);
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                isInAssert = isResourceInAssert(context, resourcePackage);
                if (isInAssert) {
                    path = getAssetsPath(resourcePackage);
                } else {
                    path = getResourceLocalPath(resourcePackage);
                }
                // The category is rebuilt from the same path used at insert time. Its filters are
                // then removed from the global list, the favorites list and the category list, and
                // the result is saved.
                FilterCategory filterCategory = new FilterCategory(context, path);
                ArrayList<Filter> filters = filterCategory.getFilters();
                if (filters != null) {
                    FilterFactory.getFilters().removeAll(filters);
                    FilterFactory.getFavoriteFilters().removeAll(filters);
                    FilterFactory.getCategory().remove(filterCategory);
                    FilterFactory.save();
                }
                // Bundled filters have no local folder to delete, so only downloaded ones have
                // their folder removed.
                if (!isInAssert) {
                    path = getResourceLocalPath(resourcePackage);
                    if (!TextUtils.isEmpty(path)) {
                        FileUtils.deleteDir(path);
                    }
                }

                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                TemplateCollageCategory.deleteResourceExist(context, resourcePackage.getTitle());
                break;
        }
    }

    /**
     * Copies identity, naming, tip, link and recommendation fields one to one into a new shop
     * package. The event name comes from getEventname, so the path methods may give different
     * results for this package than for the ResourceInfo, which keys most categories by resource
     * name.
     */
    public static ShopResourcePackageV2 translationTo(ResourceInfo info) {
        ShopResourcePackageV2 shopResourcePackageV2 = new ShopResourcePackageV2();
        shopResourcePackageV2.setCategory(info.getCategory());
        shopResourcePackageV2.setId(info.getId());
        shopResourcePackageV2.setShopType(info.getShoptype());
        shopResourcePackageV2.setProductId(info.getProductId());
        shopResourcePackageV2.setEventName(info.getEventname());
        shopResourcePackageV2.setTitle(info.title);
        shopResourcePackageV2.setDescription(info.getDescription());
        shopResourcePackageV2.setShopTipType(info.getShopTipType());
        shopResourcePackageV2.setTipType(info.getTipType());
        shopResourcePackageV2.setIndexImgUrl(info.getIndexImgUrl());
        shopResourcePackageV2.setImgUrl(info.getImgurl());
        shopResourcePackageV2.setThumbUrl(info.getThumburl());
        shopResourcePackageV2.setPackageUrl(info.getPackageurl());
        shopResourcePackageV2.setDetailImgUrl(info.getDetailImgUrl());
        shopResourcePackageV2.setIsRecommend(info.getIsRecommended());
        return shopResourcePackageV2;
    }
}
