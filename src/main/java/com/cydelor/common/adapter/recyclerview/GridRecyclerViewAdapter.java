/*
 * When a header is set, position 0 is the header and every item position shifts by one through
 * dataIndex. getItemCount, getItem, getItemViewType, the span lookup and the click callback all go
 * through that shift. onCreateViewHolder hands back the single header holder for TYPE_HEADER and
 * otherwise asks the subclass. onBindViewHolder runs a holder's bindView once before any bindData.
 * mRecyclerView comes from the constructor, is replaced on attach, and is read only for the span
 * count.
 */
package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.adapter.ISpanSizeResolver;
import com.cydelor.common.adapter.IViewTypeResolver;

import java.util.List;

/**
 * A grid of items that say how many spans they take (and, if they implement IViewTypeResolver,
 * their view type), with an optional header row over the full width at position 0.
 */
public abstract class GridRecyclerViewAdapter<T extends ISpanSizeResolver> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Item view types have to differ from this value, or onCreateViewHolder would return the
     * header holder for them.
     */
    public static final int TYPE_HEADER = -1000;

    protected Context mContext;
    protected List<T> mDatas;
    protected RecyclerView mRecyclerView;
    private BaseViewHolder mHeaderViewHolder;
    private OnItemClickListener mOnItemClickListener;

    public GridRecyclerViewAdapter(Context context, List<T> datas, RecyclerView recyclerView) {
        mContext = context;
        mDatas = datas;
        mRecyclerView = recyclerView;
    }

    /** The holder of an item row of viewType. */
    public abstract BaseViewHolder createViewHolderByViewType(Context context, int viewType);

    public void setHeaderView(BaseViewHolder headerViewHolder) {
        mHeaderViewHolder = headerViewHolder;
        // Adding or removing the header shifts every item position by one, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private boolean hasHeader() {
        return mHeaderViewHolder != null;
    }

    private int dataIndex(int position) {
        // With a header, adapter position 3 is data index 2, and position 0 gives -1, which
        // getItem turns into null.
        return hasHeader() ? position - 1 : position;
    }

    public T getItem(int position) {
        int index = dataIndex(position);
        // Gives null for the header, for an index out of range or for a null list, rather than
        // throwing.
        return mDatas == null || index < 0 || index >= mDatas.size() ? null : mDatas.get(index);
    }

    /** The header takes the whole row; each item the spans it asks for. */
    public GridLayoutManager.SpanSizeLookup getDefautSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (hasHeader() && position == 0) {
                    RecyclerView.LayoutManager manager = mRecyclerView == null ? null : mRecyclerView.getLayoutManager();
                    // With a 4-span grid the header takes 4 spans; before a GridLayoutManager is
                    // attached it takes 2.
                    return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 2;
                }
                T item = getItem(position);
                // A missing item takes one span.
                return item == null ? 1 : item.getSpanSize();
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attachment replaces the constructor's RecyclerView, so the span lookup reads the layout
        // manager of the view actually shown.
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        T item = getItem(position);
        // Items that do not implement IViewTypeResolver all share view type 0.
        return item instanceof IViewTypeResolver ? ((IViewTypeResolver) item).getViewType() : 0;
    }

    @Override
    public int getItemCount() {
        int size = mDatas == null ? 0 : mDatas.size();
        return hasHeader() ? size + 1 : size;
    }

    /** Rows inflated without a parent get the full width and their own height. */
    protected void setDefaultLayoutParams(BaseViewHolder viewHolder) {
        // Only rows without params get these; a row inflated with a parent keeps its own.
        if (viewHolder.itemView.getLayoutParams() == null) {
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The one header holder is returned for every request of this type; no new one is
            // made.
            return mHeaderViewHolder;
        }
        BaseViewHolder holder = createViewHolderByViewType(mContext, viewType);
        setDefaultLayoutParams(holder);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // The header holder also goes through this on its first bind, so its bindView runs once
        // too.
        if (!holder.mViewBound) {
            holder.bindView(position);
            holder.mViewBound = true;
        }
        if (hasHeader() && position == 0) {
            // The header gets null data and no click listener, so header taps never reach
            // OnItemClickListener.
            holder.bindData(position, null, TYPE_HEADER);
            return;
        }
        holder.bindData(position, getItem(position), getItemViewType(position));
        // A new listener is set on each bind. It reads the position at click time through
        // getAdapterPosition, so a row that has moved since binding reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, dataIndex(holder.getAdapterPosition()));
                }
            }
        });
    }
}
