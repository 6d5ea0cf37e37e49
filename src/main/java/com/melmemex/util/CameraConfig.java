/*
 * Singleton over the camera_config_pref preferences file that stores capture options and remembers
 * the last filter and collage used. Filters are addressed by one combined index across two
 * FilterFactory lists: favourites first, then normal filters. setLastFilterIndex saves a filter's
 * path when the index maps to a filter and a raw index otherwise. getLastFilterIndex prefers the
 * path, so a remembered filter keeps its identity even if list positions shift. Every getter, and
 * each private setter, opens the file on first use, so calls may come in any order.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;

import java.util.List;

/**相机配置信息
 *
 * 
 */
public class CameraConfig {

    private static final String SP_NAME = "camera_config_pref";
    private static final String KEY_LAST_FILTER_PATH = "lastFilterPath";
    private static final String KEY_LAST_FILTER_INDEX = "lastFilterIndex";
    private static final String KEY_LAST_COLLAGE_INDEX = "lastCollageIndex";
    private static final String KEY_IS_TOUCH_CAPTURE = "isTouchCapture";
    private static final String KEY_DELAY_CAPTURE_TIMER = "delayCaptureTimer";
    private static final String KEY_BEAUTY_LEVEL = "beautyLevel";
    private static final String KEY_FILTER_ITEM_TXT_COLOR = "filterItemTextColor";

    private static CameraConfig cameraConfig;
    private Context context;
    private SharedPreferences mPref = null;

    private CameraConfig(Context context) {
        // The given context is kept as passed, and the singleton holds whichever context the first
        // getInstance call supplied.
        this.context = context;
    }

    /**
     * Not synchronized: simultaneous first calls can create separate instances.
     */
    public static CameraConfig getInstance(Context context) {
        if (cameraConfig == null) {
            cameraConfig = new CameraConfig(context);
        }
        return cameraConfig;
    }

    /**
     * The three private setters write with apply, which updates the in-memory values at once and
     * saves to disk in the background.
     */
    private void setPreferenceBooleanValue(String KEY, boolean value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }
    
    private void setPreferenceIntegerValue(String KEY, int value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY, value);
        editor.apply();
    }
    
    private void setPreferenceStringValue(String KEY, String value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY, value);
        editor.apply();
    }
    
    /**获取上次使用的滤镜序号
     * 
     * @return 序号，找不到时为-1
     */
    public int getLastFilterIndexInNormalList() {
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Looks the saved path up only in the normal list, then shifts it past the favourites.
        // With 3 favourites, a path at normal position 5 gives 8. A missing or empty path, or one
        // not in the list, gives -1.
        int index = -1;
        String lastFilterPath = mPref.getString(KEY_LAST_FILTER_PATH, null);
        if(!TextUtils.isEmpty(lastFilterPath)) {
            int nIndex = getFilterIndex(lastFilterPath, null, FilterFactory.getFilters());
            if(nIndex != -1) {
                index = nIndex + FilterFactory.getFavoriteFilters().size();
            }
        }
        
        return index;
    }
    
    /**获取上一次使用的滤镜
     * 
     * @return 滤镜序号
     */
    public int getLastFilterIndex() {      
        if(mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        
        // 获取上一个滤镜路径
        String lastFilterPath = mPref.getString(KEY_LAST_FILTER_PATH, null);
        // Searches favourites first, then normal filters, and returns the combined index of the
        // first filter whose path matches.
        if (lastFilterPath != null) {
            int nIndex = getFilterIndex(lastFilterPath,
                    FilterFactory.getFavoriteFilters(), FilterFactory.getFilters());
            if (nIndex != -1) {
                return nIndex;
            }
        }
        
        // Falls back to the raw index that setLastFilterIndex saves when no filter matched; the
        // default is 0. Stored values at or beyond the favourite count plus 2 are shifted by 2.
        // With 3 favourites, a stored 5 becomes 7, while 4 stays 4.
        int index = mPref.getInt(KEY_LAST_FILTER_INDEX, 0);
        if (index >= FilterFactory.getFavoriteFilters().size() + 2) {
            index += 2;
        }
        // A negative stored index comes back as 0.
        return index >= 0 ? index : 0;
    }

    public void setLastFilterIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        
        // When the combined index maps to a filter, its path is saved. Otherwise only the number
        // is saved, and any older path is left in place; that path still takes priority when the
        // value is read back.
        Filter filter = getFilter(index, FilterFactory.getFavoriteFilters(), FilterFactory.getFilters());
        if (filter != null) {
            setPreferenceStringValue(KEY_LAST_FILTER_PATH, filter.getPath());
        } else {
            setPreferenceIntegerValue(KEY_LAST_FILTER_INDEX, index);
        }
    }
    
    /**根据滤镜路径查找滤镜序号
     * 
     * @return 序号，找不到时为-1
     */
    public int getFilterIndex(String filterPath, List<Filter> filters1, List<Filter> filters2) {
        // A match in filters1 returns its position. A match in filters2 returns its position
        // offset by the size of filters1, or by 0 if filters1 is null: with 4 filters in filters1,
        // a match at filters2 position 2 gives 6. Null lists are skipped. A null path or no match
        // gives -1. Each filter's getPath result has equals called on it, so it must not be null.
        int nIndex = -1;
        if (filterPath != null) {
            if(filters1!=null){
                for(int i=0; i<filters1.size(); i++) {
                    if(filters1.get(i).getPath().equals(filterPath)) {
                        return i;
                    }
                }
            }
            if(filters2!=null){
                for(int i=0; i<filters2.size(); i++) {
                    if(filters2.get(i).getPath().equals(filterPath)) {
                        return i + (filters1!=null? filters1.size() : 0);
                    }
                }
            }
        }
        
        return nIndex;
    }
    
    public Filter getFilter(int nIndex, List<Filter> filters1, List<Filter> filters2) {
        // Reverses the combined index. With 4 and 10 filters, indexes 0 to 3 come from filters1, 4
        // to 13 come from filters2 (index 6 is filters2 item 2), and any other index gives null.
        // The else branch reads both list sizes, so both lists must be non-null whenever nIndex
        // falls outside filters1.
        Filter filter = null;
        if(filters1!=null && nIndex >= 0 && nIndex < filters1.size()) {
            filter = filters1.get(nIndex);
        } else if(nIndex >= filters1.size() && nIndex < filters1.size() + filters2.size()) {
            filter = filters2.get(nIndex - filters1.size());
        }
        
        return filter;
    }

    public int getLastCollageIndex() {
        if(mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        
        // A collage index that was never set reads as 0.
        return mPref.getInt(KEY_LAST_COLLAGE_INDEX, 0);
    }

    public void setLastCollageIndex(int index) {
        // Negative indexes are stored as 0, so the getter never returns a negative value.
        if (index < 0) {
            index = 0;
        }

        setPreferenceIntegerValue(KEY_LAST_COLLAGE_INDEX, index);
    }

    public boolean getIsTouchCapture() {
        if(mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        
        // Touch capture is off until it is set.
        return mPref.getBoolean(KEY_IS_TOUCH_CAPTURE, false);
    }

    public void setIsTouchCapture(boolean isTouchCapture) {
        setPreferenceBooleanValue(KEY_IS_TOUCH_CAPTURE, isTouchCapture);
    }

    public int getDelayCaptureTimer() {
        if(mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        
        // A delay timer that was never set reads as 0. The setter stores any value without range
        // checks.
        return mPref.getInt(KEY_DELAY_CAPTURE_TIMER, 0);
    }

    public void setDelayCaptureTimer(int timer) {
        setPreferenceIntegerValue(KEY_DELAY_CAPTURE_TIMER, timer);
    }

    /** 获取美颜等级 **/
    public int getBeautyLevel() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        // The level defaults to 2 until it is set, and setBeautyLevel stores any integer without
        // range checks.
        return mPref.getInt(KEY_BEAUTY_LEVEL, 2);
    }

    /** 设置美颜等级 **/
    public void setBeautyLevel(int level) {
        setPreferenceIntegerValue(KEY_BEAUTY_LEVEL, level);
    }

    /** 是否改变滤镜item的文字颜色 **/
    public boolean getIsFilterItemTextColor() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        // Defaults to false until setFilterItemTextColor stores a value.
        return mPref.getBoolean(KEY_FILTER_ITEM_TXT_COLOR, false);
    }

    /** 改变滤镜item的文字颜色 **/
    public void setFilterItemTextColor(boolean isChange) {
        setPreferenceBooleanValue(KEY_FILTER_ITEM_TXT_COLOR, isChange);
    }
}
