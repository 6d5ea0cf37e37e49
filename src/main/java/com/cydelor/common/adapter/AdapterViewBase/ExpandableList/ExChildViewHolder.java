package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Child row holder; bindView runs once per inflated row, bindData on every getChildView.
 */
public abstract class ExChildViewHolder<T extends IChildItem> extends BaseExItemHelper<T> {
    public ExChildViewHolder(Context context) {
        super(context);
    }

    /**
     * 在这里绑定视图
     *
     * @param view
     * @param isLastChild
     */
    public abstract void bindView(boolean isLastChild, View view, ViewGroup parent);

    /**
     * 在这里绑定数据
     *
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param item
     */
    public abstract void bindData(int groupPosition, int childPosition, boolean isLastChild, T item);
}
