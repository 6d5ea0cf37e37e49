/*
 * Subclasses create a ListItemViewHolder for each view type. A new row gets the holder's adapter
 * view set, then its item view, before bindView, so both are available there. The holder then
 * lives in the view's tag, and a recycled view reuses the holder from that tag.
 */
package com.cydelor.common.adapter.AdapterViewBase.ListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are ListItemViewHolders: a row is inflated and bound once, and its
 * data bound at each getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected List<T> mDatas;
    protected AdapterView mAdapterView;

    public CommonAdapter(Context context, List<T> mDatas) {
        this(context, mDatas, null);
    }

    public CommonAdapter(Context context, List<T> mDatas, AdapterView adapterView) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mAdapterView = adapterView;
    }

    /** The holder of a row of itemViewType. */
    public abstract ListItemViewHolder<T> createViewHolder(Context context, int itemViewType);

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ListItemViewHolder<T> holder;
        if (convertView == null) {
            holder = createViewHolder(mContext, viewType);
            holder.setAdapterView(mAdapterView);
            // Inflated with a null parent, so the inflater does not apply the layout params of the
            // row's root tag.
            convertView = View.inflate(mContext, holder.getLayoutId(), null);
            holder.setItemView(convertView);
            // bindView sees only the position of the row's first use; it is not called again when
            // the view is recycled for another position.
            holder.bindView(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder<T>) convertView.getTag();
        }
        holder.bindData(position, getItem(position), viewType);
        return convertView;
    }
}
