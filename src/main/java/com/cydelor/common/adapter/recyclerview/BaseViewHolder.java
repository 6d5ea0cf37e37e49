/*
 * The mViewBound flag lives on the holder, so a holder reused for another position keeps it set,
 * and bindView runs once per holder.
 */
package com.cydelor.common.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of GridRecyclerViewAdapter: bindView looks its views up once, when the row is first
 * bound; bindData fills it for each position.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    boolean mViewBound = false;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public abstract void bindView(int position);

    public abstract void bindData(int position, T data, int viewType);
}
