/*
 * Declares the group row callbacks the expandable adapter calls: bindView once when a row is first
 * inflated, and bindData each time the row is shown, with its position, group and expand state.
 */
package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ExGroupViewHolder<T extends IGroupItem> extends BaseExItemHelper<T> {
    public ExGroupViewHolder(Context context) {
        super(context);
    }

    /**
     * 在这里绑定视图
     *
     * @param view
     * @param isExpand
     */
    public abstract void bindView(boolean isExpand, View view, ViewGroup parent);

    /**
     * 在这里绑定数据
     *
     * @param groupPosition
     * @param item
     * @param isExpand
     */
    public abstract void bindData(int groupPosition, T item, boolean isExpand);
}
