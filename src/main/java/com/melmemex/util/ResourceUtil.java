/*
 * Maps downloadable shop resources to folders under the app's internal files directory and to
 * their bundled asset paths. It reports whether a package is present by probing a marker file
 * inside it, and it registers or removes filter packages in FilterFactory. init must run before
 * any path method, because it fills the static DOWNLOAD_FILE_PATH_* fields that
 * getResourceLocalPath and everything built on it concatenate; before then they are null, which
 * Java string concatenation turns into a literal "null" prefix. Asset listings for particle, font
 * and graffiti are read once and cached in static lists. Every method dispatches on
 * ResourceInfo.getCategory().
 */
package com.melmemex.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterFactory;
import com.cydelor.common.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {

    /**
     * Download states. isTempResourceDownloaded and isResourceDownloaded return only 0 or 2; this
     * class never produces 1.
     */
    public static final int STATUS_UNDOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    /**
     * The particle, font and graffiti lists are filled lazily by isResourceInAssert and never
     * cleared. Assets are fixed inside the APK, so one listing per process is enough.
     */
    private static List<String> mListMakeupv2Local = null;
    private static List<String> mListParticle2Local = null;
    private static List<String> mListFont2Local = null;
    private static List<String> mListGraffiti2Local = null;
    /**
     * Base folders, each ending in a separator and set by init; they are null until then.
     */
    public static String DOWNLOAD_FILE_PATH = null;
    public static String DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = null;
    public static String DOWNLOAD_FILE_PATH_ES_COLLAGEEX = null;
    public static String DOWNLOAD_FILE_PATH_FILTER = null;
    public static String DOWNLOAD_FILE_PATH_PARTICLE = null;
    public static String DOWNLOAD_FILE_PATH_FONT = null;
    public static String DOWNLOAD_FILE_PATH_GRAFFITI = null;

    public static final String MAKEUPV2 = "simple_v2";
    public static final String STAMPS = "stamps";
    public static final String FONT = "font";
    public static final String GRAFFITI = "graffiti";
    public static final String COLLAGEEX = "new_collage_list";

    public static final String COLLAGE = "collage";
    public static final String PARTICLE = "particle";
    public static final String FILTER = "filters";

    /**
     * Suffix appended to a package's local path to name its temporary download location.
     */
    public static final String TEMP = "_tempv0403";

    /**
     * Builds every folder as <filesDir>/<name>/. For example, filesDir /data/x/files gives
     * DOWNLOAD_FILE_PATH_FONT = /data/x/files/font/. It only computes strings and creates no
     * directories.
     */
    public static void init(@NonNull Context context) {
        DOWNLOAD_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = context.getFilesDir().getAbsolutePath() + File.separator + MAKEUPV2 + File.separator;
        DOWNLOAD_FILE_PATH_ES_COLLAGEEX = context.getFilesDir().getAbsolutePath() + File.separator + COLLAGEEX + File.separator;
        DOWNLOAD_FILE_PATH_FILTER = context.getFilesDir().getAbsolutePath() + File.separator + FILTER + File.separator;
        DOWNLOAD_FILE_PATH_PARTICLE = context.getFilesDir().getAbsolutePath() + File.separator + PARTICLE + File.separator;
        DOWNLOAD_FILE_PATH_FONT = context.getFilesDir().getAbsolutePath() + File.separator + FONT + File.separator;
        DOWNLOAD_FILE_PATH_GRAFFITI = context.getFilesDir().getAbsolutePath() + File.separator + GRAFFITI + File.separator;
    }

    /**
     * For example, a font named abc gives <filesDir>/font/abc_tempv0403, a sibling of the final
     * folder rather than a child of it. A category with no local folder yields just the suffix.
     */
    public static String getResourceTempLocalPath(ResourceInfo resourceInfo) {
        return getResourceLocalPath(resourceInfo) + TEMP;
    }

    /**
     * Returns the package folder without a trailing separator; callers append File.separator and a
     * marker file name. Stickers share the base folder with a stamp_ prefix instead of having a
     * folder of their own. Unknown categories return an empty string, which deleteResPackage
     * checks before deleting.
     */
    public static String getResourceLocalPath(@NonNull ResourceInfo resourceInfo) {
        String ret = "";
        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                ret = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                ret = DOWNLOAD_FILE_PATH_ES_COLLAGEEX + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                ret = DOWNLOAD_FILE_PATH_GRAFFITI + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                ret = DOWNLOAD_FILE_PATH_PARTICLE + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                ret = DOWNLOAD_FILE_PATH_FONT + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                ret = DOWNLOAD_FILE_PATH_FILTER + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                ret = DOWNLOAD_FILE_PATH + "stamp_" + resourceInfo.getResourceName();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns a path relative to the assets root with no leading separator, as AssetManager
     * lookups take it. Graffiti, particle and font are keyed by event name, matching how
     * isResourceInAssert looks them up, while the other categories use the resource name.
     * Collage-ex sits under the collage folder, not under the download folder's name. Unknown
     * categories give an empty string.
     */
    public static String getAssetsPath(@NonNull ResourceInfo resourceInfo) {
        String ret = "";
        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                ret = MAKEUPV2 + File.separator + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                ret = STAMPS + File.separator + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                ret = GRAFFITI + File.separator + resourceInfo.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                ret = PARTICLE + File.separator + resourceInfo.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                ret = FONT + File.separator + resourceInfo.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                ret = FILTER + File.separator + resourceInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                ret = COLLAGE + File.separator + resourceInfo.getResourceName();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Only filter packages do any work here; every other category returns true with nothing
     * changed. For a filter, it prefers the bundled assets copy over the downloaded one, builds
     * its FilterCategory, and inserts both the category and its filters at index 0 of
     * FilterFactory's lists, so the newest package comes first.
     */
    public static boolean insertLocalResourcePackage(
            @NonNull Context context,
            @NonNull ResourceInfo resourceInfo) {
        boolean result = true;
        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                String pkgPath = isResourceInAssert(context, resourceInfo) ? getAssetsPath(resourceInfo) : getResourceLocalPath(resourceInfo);
                FilterCategory filtersCategory = new FilterCategory(context, pkgPath);
                // The category is added only when FilterFactory does not already hold an equal
                // one, as judged by FilterCategory's equals.
                if (!FilterFactory.getCategory().contains(filtersCategory)) {
                    FilterFactory.getCategory().add(0, filtersCategory);
                }
                List<Filter> resourceFilterList = filtersCategory.getFilters();

                if (null != resourceFilterList) {
                    String destFilterForder = DOWNLOAD_FILE_PATH + "Filters/";
                    try {
                        File destFolder = new File(destFilterForder);
                        // mkdir creates only the last level, so this relies on DOWNLOAD_FILE_PATH
                        // itself already existing.
                        if (!destFolder.exists()) {
                            destFolder.mkdir();
                        }

                        FilterFactory.getFilters().addAll(0, resourceFilterList);
                    } catch (NullPointerException e) {
                    } finally {
                        CommonUtil.closeSilently((Closeable) null);
                    }
                    // Persists the updated lists. It runs whenever the filter list was non-null,
                    // even if that list is empty.
                    FilterFactory.save();
                    // An empty package reports false. A null filter list skips this whole block
                    // and leaves the result true.
                    result = resourceFilterList.size() > 0;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * For particle, font and graffiti, it lists the matching assets folder and checks whether the
     * event name is one of its entries; for filters it defers to FilterFactory by resource name.
     * Any other category yields false. A listing that throws IOException also yields false,
     * because the later category checks cannot match and control falls through to the final
     * return.
     */
    public static boolean isResourceInAssert(Context context, ResourceInfo resource) {
        if (resource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            try {
                // The listing is cached only on success. After an IOException the field stays
                // null, and the next call tries again.
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(PARTICLE));
                }

                return mListParticle2Local.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(FONT));
                }

                return mListFont2Local.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            try {
                if (null == mListGraffiti2Local) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(GRAFFITI));
                }

                return mListGraffiti2Local.contains(resource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            return FilterFactory.constainsInAssets(resource.getResourceName());
        }

        return false;
    }

    /**
     * Probes a marker inside the temp folder: the folder itself for collage-ex, typeface.ttf for
     * fonts, string.json for makeup, and config.json for the rest. For example, a particle named p
     * checks <filesDir>/particle/p_tempv0403/config.json. If the marker is present the result is
     * STATUS_DOWNLOADED; anything else gives STATUS_UNDOWNLOAD.
     */
    public static int isTempResourceDownloaded(ResourceInfo resourceInfo) {
        int ret = ResourceUtil.STATUS_UNDOWNLOAD;
        boolean isExist = false;
        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                isExist = FileUtils.isFolderExist(getResourceTempLocalPath(resourceInfo));
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "string.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                isExist = FileUtils.isFileExist(getResourceTempLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            default:
                break;
        }

        if (isExist) {
            ret = ResourceUtil.STATUS_DOWNLOADED;
        }

        return ret;
    }

    /**
     * Checks the final folder rather than the temp one. Makeup and collage-ex have no case here,
     * so this method always reports them as STATUS_UNDOWNLOAD, unlike isTempResourceDownloaded.
     */
    public static int isResourceDownloaded(Context context, ResourceInfo resourceInfo) {
        int ret = ResourceUtil.STATUS_UNDOWNLOAD;
        boolean isExist = false;
        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                boolean isResourceInAssert = isResourceInAssert(context, resourceInfo);
                String pkgPath = isResourceInAssert ? getAssetsPath(resourceInfo) : getResourceLocalPath(resourceInfo);
                FilterCategory filtersCategory = new FilterCategory(context, pkgPath);
                isExist = FilterFactory.getCategory().contains(filtersCategory);
                if (!isResourceInAssert && isExist && FileUtils.isFolderExist(pkgPath)) {
                }
                // 最终结果只取决于本地目录下的 config.json
                isExist = FileUtils.isFileExist(getResourceLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                // Fonts count as present once typeface.ttf exists in the package folder.
                isExist = FileUtils.isFileExist(getResourceLocalPath(resourceInfo) + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                isExist = FileUtils.isFileExist(getResourceLocalPath(resourceInfo) + File.separator + "config.json");
                break;
            default:
                break;
        }

        if (isExist) {
            ret = ResourceUtil.STATUS_DOWNLOADED;
        }

        return ret;
    }

    /**
     * Removes a package's downloaded files. Makeup, font, particle, graffiti and sticker just lose
     * their local folder; collage-ex and unknown categories are left untouched.
     */
    public static void deleteResPackage(Context context, ResourceInfo resourceInfo) {

        switch (resourceInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                String path = getResourceLocalPath(resourceInfo);
                // Guards against the empty string that getResourceLocalPath returns when it has no
                // folder for a category.
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.deleteDir(path);
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                boolean isResourceInAssert = isResourceInAssert(context, resourceInfo);
                String pkgPath = isResourceInAssert ? getAssetsPath(resourceInfo) : getResourceLocalPath(resourceInfo);
                // The category is rebuilt from the same path insertLocalResourcePackage chooses,
                // so it yields the same filters. They are then removed by equality from the
                // all-filters, favourites and category lists before saving.
                FilterCategory filtersCategory = new FilterCategory(context, pkgPath);
                ArrayList<Filter> resourceFilterList = filtersCategory.getFilters();
                if (null != resourceFilterList) {
                    FilterFactory.getFilters().removeAll(resourceFilterList);
                    FilterFactory.getFavoriteFilters().removeAll(resourceFilterList);
                    FilterFactory.getCategory().remove(filtersCategory);
                    FilterFactory.save();
                }

                // Bundled filters are unregistered but their files stay, because assets inside the
                // APK cannot be deleted; only a downloaded copy's folder is removed.
                if (!isResourceInAssert) {
                    String resPackagePath = getResourceLocalPath(resourceInfo);
                    if (!TextUtils.isEmpty(resPackagePath)) {
                        FileUtils.deleteDir(resPackagePath);
                    }
                }
                break;
            default:
                break;
        }
    }
}
