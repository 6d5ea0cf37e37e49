/*
 * Keeps the app's filter catalogue in static state: a list of categories, a flat ordered list of
 * filters and a favorites list, all persisted in a private SharedPreferences file as a count under
 * a key plus one path per indexed key. init moves data stored under the old category key: it
 * flattens the categories, reorders the default, bling and particle filters around purity, saves
 * everything under the new keys and deletes the old category entries. getFilters lazily builds the
 * flat list from stored or built-in categories. getFavoriteFilters prunes favorites against that
 * list, so it must run after getFilters. The class also hands out lazily built, shared GL filters
 * made from inline GLSL.
 */
package com.melmemex.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.stat.StatApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    private static final String TAG = "FilterFactory";
    public static final int FILTER_LAUNCH_COUNT_LIMIT = 12;
    public static final int FILTER_LAUNCH_COUNT_LIMIT_BY_DAY = 3;

    private static final String CATEGORY_LIST_FILE_OLD = "category_list";
    /**
     * The dated keys are the ones read and written after migration; init reads the old category
     * key, rewrites all lists under these keys, then deletes the old category entries.
     */
    private static final String CATEGORY_LIST_FILE = "category_list_20180424";
    private static final String FILTERS_LIST_FILE_OLD = "filter_list";
    private static final String FILTERS_LIST_FILE = "filter_list_20180424";
    private static final String FAVORITE_FILTERS_LIST_FILE = "favorite_filter_list";
    private static final String PATH_FILTE_ROOT = "filters/";
    /**
     * Matched exactly and case-sensitively by constainsInAssets.
     */
    private static final String[] LOCAL_RESOURCES = {"art", "film", "time",
            "leica", "color", "old", "lomo",
            "fresh", "shine", "bling"};

    private static final String PATH_CATE_MULTI_EXPO = "filters/multi_expo";
    public static final String PATH_CATE_ORIGIN = "filters/origin";
    private static final String PATH_CATE_DEFAULT = "filters/default";
    private static final String PATH_CATE_FLOWER = "filters/flower";
    private static final String PATH_CATE_SEX = "filters/sex";
    private static final String PATH_CATE_BLING = "filters/bling";
    private static final String PATH_CATE_SMILE = "filters/smile";
    private static final String PATH_CATE_SUN = "filters/sun";
    private static final String PATH_CATE_PARTICLE = "filters/particle";
    private static final String PATH_CATE_LOCKED = "filters/locked";

    /**
     * Opened lazily from the private preferences file named FilterFactory by the readers and the
     * category writers; saveFiltersToFile uses it without opening it, so one of those must have
     * run first.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Passthrough vertex stage: positions are used unchanged and texture coordinates are
     * forwarded; shared by the built-in shaders here other than the transform one.
     */
    public static final String EMPTY_VERTEX =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = aPosition;" +
            "    vTextureCoord = aTextureCoord;" +
            "}";

    /**
     * Treats each vertex as the 2D point (x, y, 1), multiplies it as a row vector by the 3x3
     * uniform and keeps only the resulting x and y, with z copied and w fixed at 1; the third
     * output component is dropped, so the matrix acts as an affine 2D transform.
     */
    private static final String TRANSFORM_VERTEX =
            "uniform mat3 uMVPMatrix;" +
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = vec4((vec3(aPosition.xy, 1.0)*uMVPMatrix).xy, aPosition.z, 1.0);" +
            "    vTextureCoord = aTextureCoord;" +
            "}";

    //convert NV21 data bytes to rgba(color)
    private static final String NV21_FRAGNEBT =
            "varying mediump vec2 vTextureCoord;"+
                    "uniform sampler2D sTexY;"+
                    "uniform sampler2D sTexVU;"+
                    "void main(){"+
                    "\tmediump vec4 vecY = texture2D(sTexY, vTextureCoord);"+
                    "\tmediump vec4 vecVU = texture2D(sTexVU, vTextureCoord);"+
                    "\tmediump float Y = vecY[0];"+
                    "\tmediump float V = vecVU[0];"+
                    "\tmediump float U = vecVU[3];"+
                    "\tgl_FragColor[0] = Y + 1.402*(V-0.5);" +
                    "\tgl_FragColor[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);" +
                    "\tgl_FragColor[2] = Y + 1.772*(U-0.5);" +
                    "\tgl_FragColor[3] = 1.0;"+
                    "}";

    /**
     * Rebuilds RGB from the Y and VU textures with the same conversion as the NV21 shader and adds
     * half of it to the base colour, keeping the base alpha; e.g. a base red of 0.4 plus an
     * overlay red of 0.6 gives 0.4 + 0.3 = 0.7.
     */
    private static final String OVERLAY_FRAGMENT =
        "precision mediump float;\n" +
        " varying highp vec2 vTextureCoord;\n"+
        " uniform sampler2D texture;\n"+
        " uniform sampler2D texY;\n"+
        " uniform sampler2D texVU;\n"+
        " \n" +
        " vec3 getOverlay() {\n"+
        " \tvec4 vecY = texture2D(texY, vTextureCoord);\n"+
        " \tvec4 vecVU = texture2D(texVU, vTextureCoord);\n"+
        " \tfloat Y = vecY[0];\n"+
        " \tfloat V = vecVU[0];\n"+
        " \tfloat U = vecVU[3];\n"+
        " \tvec3 overlay;\n"+
        " \toverlay[0] = Y + 1.402*(V-0.5);\n" +
        "\toverlay[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);\n" +
        "\toverlay[2] = Y + 1.772*(U-0.5);\n" +
        "\treturn overlay;\n"+
        " }\n"+
        " \n" +
        " void main() {\n" +
        "  vec4 color   = texture2D( texture, vTextureCoord );\n" +
        "  vec3 overlay = getOverlay();\n" +
        "  gl_FragColor = vec4( color.xyz + overlay*0.5 , color.w );\n" +
        "}";

    /**
     * Built by the matching getter on its first call and then shared; each is built with whatever
     * sContext holds at that moment, and a later init does not rebuild them.
     */
    public static Filter sEmptyFilter = null;
    public static Filter sNV21Filter = null;
    public static Filter sTransformFilter = null;
    public static Filter sAdjustFilter = null;
    public static Filter sOverlayFilter = null;

    private static Context sContext = null;
    /**
     * Flat, ordered list of selectable filters; null until init or getFilters builds it, and
     * getFavoriteFilters reads it without a null check.
     */
    private static List<Filter> sFilters = null;
    /**
     * Favorites cache, loaded once from preferences and pruned against sFilters on each
     * getFavoriteFilters call.
     */
    private static List<Filter> sFavorite = null;
    /**
     * Fixed orders passed to order(): these named filters are moved to the front of their
     * category's list in this order.
     */
    private static String[] mBlingOrder = {"filters/bling/Origin", "filters/bling/Multi", "filters/bling/Gold"};
    private static String[] mParticleOrder = {"filters/particle/star", "filters/particle/snow",
            "filters/particle/flower", "filters/particle/music", "filters/particle/Ariel", "filters/particle/Elsa",
            "filters/particle/Aurora", "filters/particle/Belle"};
    /**
     * Paths placed first, in this order, when init rebuilds the default block.
     */
    private static String[] mDefaultFilterOrder = {"filters/default/Girly", "filters/default/new001", "filters/default/miracle",
            "filters/default/new002", "filters/default/Glimmer", "filters/default/new2", "filters/default/purity", "filters/default/violet"};

    private static List<FilterCategory> sFilterCategories;
    /**
     * Set by openShareLock and never cleared in this class.
     */
    static boolean shareLockOpened = false;

    /**
     * Category objects are created once by createFilters and reused on later calls.
     */
    private static FilterCategory[] sFilterCates = null;
    private static FilterCategory defaultFilterCategory= null;
    private static FilterCategory flowerFilterCategory= null;
    private static FilterCategory sexFilterCategory= null;
    private static FilterCategory smileFilterCategory= null;
    private static FilterCategory sunFilterCategory= null;
    private static FilterCategory particleFilterCategory = null;
    private static FilterCategory originFilterCategory = null;
    private static FilterCategory multiExpoFilterCategory = null;

    public static void init(Context context) {
        // Must run before the other methods that read preferences; if nothing is stored under the
        // old category key, it returns after storing the context and leaves sFilters untouched.
        sContext = context;

        //init category
        sFilterCategories = getCategoryList(CATEGORY_LIST_FILE_OLD);

        if (sFilterCategories == null || sFilterCategories.size() == 0) {
            return;
        }
        sFilters = new ArrayList<>();
        List<Filter> onlineDefaultFilter = null;
        List<Filter> onlineBlingFilter = null;
        List<Filter> particleFilter = null;
        // Default filters also reach the else branch below, so they enter sFilters in category
        // order before being reordered; bling and particle filters are held back and inserted
        // later.
        for(FilterCategory filterCategory: sFilterCategories) {
            if(filterCategory.getPath().equals(PATH_CATE_DEFAULT)) {
                onlineDefaultFilter = filterCategory.getFilters();
            }
            if (filterCategory.getPath().equals(PATH_CATE_BLING)) {
                onlineBlingFilter = filterCategory.getFilters();
            } else if (filterCategory.getPath().equals(PATH_CATE_PARTICLE)) {
                particleFilter = filterCategory.getFilters();
            } else {
                if(filterCategory.getFilters() != null) {
                    sFilters.addAll(filterCategory.getFilters());
                }
            }
        }
        /**默认滤镜按指定顺序排好后放回原来的位置*/
        if (onlineDefaultFilter != null && onlineDefaultFilter.size() > 0) {
            // Remember where the default block starts so the reordered block goes back to the same
            // spot.
            int position = sFilters.indexOf(onlineDefaultFilter.get(0));
            //导入新的列表先删除老列表中的
            sFilters.removeAll(onlineDefaultFilter);

            //默认滤镜排序
            List<Filter> defaultOrder = new ArrayList<>(onlineDefaultFilter.size());
            // Every name in the fixed order is prepended, even one missing from the online list,
            // and remove relies on Filter equality to drop the online copy; e.g. online [new001,
            // X] becomes [Girly, new001, miracle, ..., violet, X].
            for (int i = 0; i < mDefaultFilterOrder.length; i++) {
                Filter filter = new Filter(context, mDefaultFilterOrder[i]);
                defaultOrder.add(filter);
                onlineDefaultFilter.remove(filter);
            }
            onlineDefaultFilter.addAll(0, defaultOrder);

            sFilters.addAll(position, onlineDefaultFilter);
        }
        //线上的Bling，放在纯净的后面
        int pIndex = sFilters.indexOf(new Filter(context, "filters/default/purity"));
        if (pIndex != -1) {
            pIndex ++;
            List<Filter> blingFilters = order(mBlingOrder, onlineBlingFilter);
            if (blingFilters != null && blingFilters.size() > 0) {
                sFilters.addAll(pIndex, blingFilters);
                pIndex += blingFilters.size();
            }
            //粒子放到Bling后面
            List<Filter> particleOrder = order(mParticleOrder, particleFilter);
            if (particleOrder != null && particleOrder.size() > 0) {
                sFilters.addAll(pIndex, particleOrder);
            }
        }
        // Persist under the new keys first, then delete the old category entries so later starts
        // find nothing under the old key and return early.
        save();
        removeCategoryFromFile(sFilterCategories, CATEGORY_LIST_FILE_OLD);
    }

    /**
     * 按给定顺序把对应滤镜移到列表最前面
     * @param names 顺序
     * @param list filter
     * @return 调整后的列表
     */
    private static List<Filter> order(String[] names, List<Filter> list) {
        // Mutates the list in place and returns it: each named filter is removed, then all named
        // filters are prepended in the given order whether or not they were present; e.g. names
        // {A, B} with [C, B] give [A, B, C]. An empty list comes back unchanged.
        if (names == null || list == null || sContext == null) return null;
        if (list != null && !list.isEmpty()) {
            List<Filter> orderList = new ArrayList<>(names.length);
            for (String name : names) {
                orderList.add(new Filter(sContext, name));
            }
            for (Filter filter : orderList) {
                list.remove(filter);
            }
            list.addAll(0, orderList);
        }
        return list;
    }

    public static Filter getEmptyFilter() {
        if (sEmptyFilter == null) {
            // Fragment stage copies the sampled texel unchanged.
            sEmptyFilter = new Filter(sContext, EMPTY_VERTEX,
                "precision mediump float;" +
                    "varying vec2 vTextureCoord;" +
                    "uniform sampler2D texture;" +
                    "\tvoid main() {" +
                    "    vec4 color = texture2D(texture, vTextureCoord);" +
                    "  gl_FragColor = color;" +
                    "}");
        }
        return sEmptyFilter;
    }

    public static Filter getNV21Filter() {
        if (sNV21Filter == null) {
            // The NV21 shader reads luma from one texture and chroma from another, taking V from
            // the first channel and U from alpha, and converts with full-range BT.601
            // coefficients; alpha is fixed at 1.
            sNV21Filter = new Filter(sContext, EMPTY_VERTEX, NV21_FRAGNEBT);
        }
        return sNV21Filter;
    }

    public static Filter getTransformFilter() {
        if (sTransformFilter == null) {
            // Same copying fragment stage as the empty filter, paired with the matrix-transform
            // vertex stage.
            sTransformFilter = new Filter(sContext, TRANSFORM_VERTEX,
                    "precision mediump float;" +
                            "varying vec2 vTextureCoord;" +
                            "uniform sampler2D texture;" +
                            "\tvoid main() {" +
                            "    vec4 color = texture2D(texture, vTextureCoord);" +
                            "  gl_FragColor = color;" +
                            "}");
        }
        return sTransformFilter;
    }

    public static Filter getAdjustFilter() {
        if (sAdjustFilter == null) {
            // Loads the adjust filter by its path, then replaces its vertex stage with the
            // passthrough one.
            sAdjustFilter = new Filter(sContext, "filters/default/adjust");
            sAdjustFilter.setVertexShader(EMPTY_VERTEX);
        }
        return sAdjustFilter;
    }

    public static Filter getOverlayFilter() {
        if (sOverlayFilter == null) {
            sOverlayFilter = new Filter(sContext, EMPTY_VERTEX, OVERLAY_FRAGMENT);
        }
        return sOverlayFilter;
    }

    public static void openShareLock() {
        shareLockOpened = true;
    }

    public static int getFiltersCountWithFavoriteAndNormal() {
        // getFilters runs first, so sFilters is non-null before getFavoriteFilters prunes against
        // it.
        return getFilters().size() + getFavoriteFilters().size();
    }

    public static List<Filter> getFilters() {
        // Rebuilds only when the list is missing or empty; a non-empty list is returned as is, so
        // category changes only show up after sFilters is cleared.
        if (sFilters == null || (sFilters != null && sFilters.size() == 0)) {
            sFilters = new ArrayList<>();
            // getCategory runs while sFilters is a fresh empty list, so its scan for missing
            // categories adds nothing here; it only loads or creates sFilterCategories.
            getCategory();
            if(sFilterCategories == null || (sFilterCategories != null && sFilterCategories.size() == 0)) {
                if (sFilterCategories == null) {
                    sFilterCategories = new ArrayList<>();
                }
                FilterCategory[] filterCategories = createFilters();
                if(filterCategories != null) {
                    for (int i = 0; i < filterCategories.length; i++) {
                        if(filterCategories[i] != null) {
                            sFilterCategories.add(filterCategories[i]);
                        }
                    }
                    saveCategoryToFile(sContext,sFilterCategories,CATEGORY_LIST_FILE);
                }
            }

            // Unlike init, bling keeps its category position and only particle filters are held
            // back.
            List<Filter> particleFilter = null;
            for(FilterCategory filterCategory: sFilterCategories) {
                if (filterCategory.getPath().equals(PATH_CATE_PARTICLE)) {
                    particleFilter = filterCategory.getFilters();
                } else {
                    if(filterCategory.getFilters() != null) {
                        sFilters.addAll(filterCategory.getFilters());
                    }
                }
            }
            // Particles go right after purity, or at the end when purity is absent; e.g. purity at
            // 4 inserts them from index 5.
            int pIndex = sFilters.indexOf(new Filter(sContext, "filters/default/purity"));
            if (pIndex < 0) {
                pIndex = sFilters.size();
            } else {
                pIndex ++;
            }
            //粒子放到纯净的后面
            if (particleFilter != null && particleFilter.size() > 0) {
                sFilters.addAll(pIndex, particleFilter);
            }
        }
        
        // Reports the filter count on every call, cached returns included; any exception from the
        // stats call is swallowed so it cannot break filter loading.
        try {
            HashMap<String, String> laneIdMap = new HashMap<>();
            laneIdMap.put("filters_sum", ""+sFilters.size());
            StatApi.onEvent(sContext, "res_manager_event", laneIdMap);
        }catch (Exception e){}
        return sFilters;
    }
    
    public static List<Filter> getFavoriteFilters() {
        // Loaded from preferences only once; when nothing is stored the result is null and is
        // replaced by an empty list.
        if (sFavorite == null) {
            sFavorite = getFavoriteFilterList();
        }
        if (sFavorite == null) {
            sFavorite = new ArrayList<>();
        }

        // Drops favorites whose filter is no longer in sFilters, mutating the cached list, so the
        // next save writes the pruned list.
        List<Filter> removeList = new LinkedList<>();
        for(Filter filter : sFavorite) {
            if (!sFilters.contains(filter)) {
                removeList.add(filter);
            }
        }
        sFavorite.removeAll(removeList);

        return sFavorite;
    }
    
    public static FilterCategory getCategoryByPath(@NonNull String pathName) {
        // Exact, case-sensitive match; null when categories are not loaded, the path is empty or
        // nothing matches.
        if(sFilterCategories == null) {
            return null;
        }
        if(!TextUtils.isEmpty(pathName)){
            for(FilterCategory category : sFilterCategories){
                if(category.getPath().equals(pathName)){
                    return category;
                }
            }
        }
        
        return null;
    }
    
    public static List<FilterCategory> getCategory() {
        // Re-reads categories from preferences on every call, replacing the cached list with new
        // objects; only when nothing is stored are the built-in categories created and saved.
        sFilterCategories = getCategoryList();
        if(sFilterCategories == null) {
            sFilterCategories = new ArrayList<>();
            FilterCategory[] filterCategories = createFilters();
            if(filterCategories != null && sFilterCategories != null) {
                for (int i = 0; i < filterCategories.length; i++) {
                    if(filterCategories[i] != null) {
                        sFilterCategories.add(filterCategories[i]);
                    }
                }
                saveCategoryToFile(sContext,sFilterCategories,CATEGORY_LIST_FILE);
            }
        }
        
        if (sFilters == null) {
            return sFilterCategories;
        }
        
        // Any filter whose parent folder has no category gets one inserted at the front of the
        // list, saved after each addition.
        for (int i = 0; i < sFilters.size(); i++) {
            Filter filter = sFilters.get(i);
            String path = filter.getPath();
            // Parent path is everything before the last separator, e.g. filters/default/Girly
            // gives filters/default; a path without a separator makes substring throw.
            String categoryPath = path.substring(0, path.lastIndexOf(File.separator));
            boolean isExist = false;
            for (int j = 0; j < sFilterCategories.size(); j++) {
                if (categoryPath.equalsIgnoreCase(sFilterCategories.get(j).getPath())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                sFilterCategories.add(0, new FilterCategory(sContext, categoryPath));
                saveCategoryToFile(sContext,sFilterCategories,CATEGORY_LIST_FILE);
            }
        }
        return sFilterCategories;
    }


    public static int getFilterIndex(Filter filter) {
        // Ensures sFilters is built before the lookup.
        getFilters();
        int filterIndex = sFilters.indexOf(filter);
        // A filter not in the list counts as 0, then the favorites count is added: with three
        // favorites, index 2 becomes 5 and an unknown filter becomes 3. Without loaded favorites
        // there is no shift.
        int index = Math.max(filterIndex, 0);
        if (sFavorite != null) {
            index += sFavorite.size();
        }
        return index;
    }

    public static void save() {
        // The writers skip null or empty lists, so entries previously stored under that key
        // remain.
        saveFiltersToFile(sContext,sFilters,FILTERS_LIST_FILE);
        saveFiltersToFile(sContext,sFavorite,FAVORITE_FILTERS_LIST_FILE);
        saveCategoryToFile(sContext,sFilterCategories,CATEGORY_LIST_FILE);
    }

    public static FilterCategory[] createFilters() {
        // Returns eight built-in categories in a fixed order: origin, default, flower, sex, smile,
        // sun, multi expo, particle. The objects are cached, but a new array is built on each
        // call; the bling and locked paths are not among them.
        if(originFilterCategory == null){
            originFilterCategory = new FilterCategory(sContext, PATH_CATE_ORIGIN);
        }

        if(defaultFilterCategory == null) {
            defaultFilterCategory = new FilterCategory(sContext, PATH_CATE_DEFAULT);
        }

        if(flowerFilterCategory == null) {
            flowerFilterCategory= new FilterCategory(sContext,PATH_CATE_FLOWER);
        }

        if(sexFilterCategory == null) {
            sexFilterCategory= new FilterCategory(sContext,PATH_CATE_SEX);
        }

        if(smileFilterCategory == null) {
            smileFilterCategory = new FilterCategory(sContext,PATH_CATE_SMILE);
        }

        if(sunFilterCategory== null) {
            sunFilterCategory= new FilterCategory(sContext,PATH_CATE_SUN);
        }

        if(particleFilterCategory == null) {
            particleFilterCategory= new FilterCategory(sContext,PATH_CATE_PARTICLE);
        }

        if(multiExpoFilterCategory == null) {
            multiExpoFilterCategory= new FilterCategory(sContext,PATH_CATE_MULTI_EXPO);
        }

        sFilterCates = new FilterCategory[]{originFilterCategory, defaultFilterCategory, flowerFilterCategory,
                sexFilterCategory,smileFilterCategory, sunFilterCategory,multiExpoFilterCategory,particleFilterCategory};
        return sFilterCates;
    }

    private static void saveFiltersToFile(Context context, List<Filter> listToSave, String destFile) {
        // Stores the count under destFile and each path under destFile plus its index, each write
        // with its own apply; keys beyond the new count are left in place, but readers stop at the
        // stored count.
        if (listToSave != null) {
            Log.d(TAG, "saveFiltersToFile: listSize=" + listToSave.size() + " ,destFile=" + destFile);
            if (listToSave == null || listToSave.size() == 0) {
                return;
            }
        
            int size = listToSave.size();
            mSharedPreferences.edit().putInt(destFile, size).apply();
            for (int i = 0; i < listToSave.size(); i++) {
                Filter filter = listToSave.get(i);
                String strFilter = filter.getPath();

                mSharedPreferences.edit().putString(destFile + i, strFilter).apply();
            }
        }
    }

    private static void removeCategoryFromFile(List<FilterCategory> listToSave, String destFile){
        // Removes the count key and the indexed keys in one batch; the given list's size decides
        // how many indexed keys are removed.
        if ( listToSave != null) {
            Log.d(TAG, "removeCategoryFromFile: listSize=" + listToSave.size() + " ,destFile=" + destFile);
            if (listToSave.size() == 0) {
                return;
            }
            if (mSharedPreferences == null) {
                if (sContext == null) {
                    return;
                }
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory",
                        Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(destFile);
            for (int i = 0; i < listToSave.size(); i++) {
                editor.remove(destFile + i);
            }
            editor.apply();
        }
    }

    private static void saveCategoryToFile(Context context, List<FilterCategory> listToSave, String destFile){
        // Same count-plus-indexed-path format as saveFiltersToFile, but written in a single editor
        // batch.
        if ( listToSave != null) {
            Log.d(TAG, "saveCategoryToFile: listSize=" + listToSave.size() + " ,destFile=" + destFile);
            if (listToSave.size() == 0) {
                return;
            }
            if (mSharedPreferences == null) {
                if (sContext == null) {
                    return;
                }
                mSharedPreferences = sContext.getSharedPreferences("FilterFactory",
                        Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            
            int size = listToSave.size();
            editor.putInt(destFile, size);
            for (int i = 0; i < listToSave.size(); i++) {
                FilterCategory filter = listToSave.get(i);
                String strFilter = filter.getPath();
                editor.putString(destFile + i, strFilter);
            }
            editor.apply();
        }
    }
    
    private static List<Filter> getFavoriteFilterList() {
        // Returns null when no context is set or the stored count is 0; otherwise builds one
        // Filter per indexed path.
        if (sContext == null) return null;
        List<Filter> filters = null;
        if (mSharedPreferences == null) {
            mSharedPreferences = sContext.getSharedPreferences("FilterFactory",
                    Context.MODE_PRIVATE);
        }
        int length = mSharedPreferences.getInt(FAVORITE_FILTERS_LIST_FILE, 0);
        Log.v(TAG,"getFavoriteFilterListLength:"+length);
        if (length != 0) {
            filters = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String path = mSharedPreferences.getString(FAVORITE_FILTERS_LIST_FILE + i, "");
                if (path != "") {
                    filters.add(new Filter(sContext, path));
                }
            }
        }
        return filters;
    }
    
    /**
     * Reads categories stored in the same count-plus-indexed-path format under the given key; null
     * when the context is unset or the count is 0.
     */
    private static List<FilterCategory> getCategoryList(String key) {
        if (sContext == null) return null;
        List<FilterCategory> filterCategories = null;
        if (mSharedPreferences == null) {
            mSharedPreferences = sContext.getSharedPreferences("FilterFactory",
                    Context.MODE_PRIVATE);
        }
        int length = mSharedPreferences.getInt(key, 0);
        Log.v(TAG,"getCategoryList:"+length);
        if (length != 0) {
            filterCategories = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String path = mSharedPreferences.getString(key + i, "");
                if (path != "") {
                    filterCategories.add(new FilterCategory(sContext, path));
                }
            }
        }
        return filterCategories;
    }

    private static List<FilterCategory> getCategoryList() {
        // Uses the current category key; only init reads the old one.
        return getCategoryList(CATEGORY_LIST_FILE);
    }

    public static int getLockFilterIndexOfFilters() {
        // Goes through getFilters so the list is built first; only the first match is returned.
        List<Filter> filters = getFilters();
        for (int i = 0; i < filters.size(); i++) {
            // type 1: locked filter
            if (filters.get(i).getType() == 1) {
                return i;
            }
        }
        return -1;
    }

    public static boolean constainsInAssets(String type) {
        // type must be non-null; matching is exact and case-sensitive.
        boolean contains = false;
        for (String item : LOCAL_RESOURCES) {
            if (type.equals(item)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static boolean isOriginalFilter(Filter filter) {
        if(filter == null) {
            return false;
        }
        // A prefix test on the path string, not a comparison of parent folders.
        return filter.getPath().startsWith(PATH_CATE_ORIGIN);
    }

    public static Filter getOriginalFilter() {
        // Returns a new instance on each call, for the origin filter inside the origin category
        // folder.
        return new Filter(sContext, PATH_CATE_ORIGIN + File.separator + "origin");
    }
}
