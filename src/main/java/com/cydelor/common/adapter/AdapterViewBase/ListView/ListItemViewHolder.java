/*
 * Declares the callbacks a plain list row holder supplies: bindView gets the row view and its
 * position, and bindData gets the position, the item and the row's view type.
 */
package com.cydelor.common.adapter.AdapterViewBase.ListView;

import android.content.Context;
import android.view.View;

import com.cydelor.common.adapter.AdapterViewBase.BaseItemViewHelper;

public abstract class ListItemViewHolder<T> extends BaseItemViewHelper<T> {
    public ListItemViewHolder(Context context) {
        super(context);
    }

    /**
     * 在这里绑定视图
     *
     * @param convertView
     */
    public abstract void bindView(View convertView, int position);

    /**
     * 在这里绑定数据，每次getView的时候调用
     * 注意：在这里绑定数据
     *
     * @param postion
     * @param item
     */
    public abstract void bindData(int postion, T item, int itemViewType);
}
