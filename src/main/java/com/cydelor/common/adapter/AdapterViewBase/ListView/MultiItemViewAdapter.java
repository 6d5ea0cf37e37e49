/*
 * Lets one list show several row layouts, with each item reporting its own view type.
 */
package com.cydelor.common.adapter.AdapterViewBase.ListView;

import android.content.Context;
import android.widget.AdapterView;

import com.cydelor.common.adapter.IViewTypeResolver;

import java.util.List;

public abstract class MultiItemViewAdapter<T extends IViewTypeResolver> extends CommonAdapter {
    /**
     * Set at construction and returned as the view type count. Each item's getViewType must fall
     * from 0 to this minus one; for example, a size of 3 allows types 0, 1 and 2.
     */
    private int viewTypeSize;

    public MultiItemViewAdapter(Context context, List<T> mDatas, int viewTypeSize) {
        this(context, mDatas, null, viewTypeSize);
    }

    public MultiItemViewAdapter(Context context, List<T> mDatas, AdapterView adapterView, int viewTypeSize) {
        super(context, mDatas, adapterView);
        this.viewTypeSize = viewTypeSize;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Casts whatever getItem returns to the item type, so every element of the data list must
        // implement the view type interface.
        T item = (T) getItem(position);
        return item.getViewType();
    }
}
