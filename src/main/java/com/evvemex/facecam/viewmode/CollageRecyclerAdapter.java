/*
 * Binds a list of Collage items into RecyclerView rows and tracks which one is selected in
 * currentIndex. Each bind sizes the row from the item's thumbnail and sets its selected state; a
 * click moves the selection unless the collage is locked, then rebinds every row. setCollage finds
 * an item by path suffix and setCollageIndex clamps the index, redraws and notifies the click
 * listener.
 */
package com.evvemex.facecam.viewmode;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvemex.facecam.R;
import com.melmemex.collage.Collage;
import com.melmemex.collage.CollageListItemView;
import com.melmemex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CollageRecyclerAdapter extends RecyclerView.Adapter<CollageRecyclerAdapter.CollageRecyclerViewHolder> {
    private final CollageListItemView.OnCollageClickListener mOnCollageClickListener;

    public static class CollageRecyclerViewHolder extends RecyclerView.ViewHolder {

        CollageListItemView listItemView;

        CollageRecyclerViewHolder(View view) {
            super(view);
            listItemView = (CollageListItemView) view.findViewById(R.id.collage_item_view);
        }
    }

    private final LayoutInflater mLayoutInflater;
    private Activity mContext;
    private List<Collage> mCollageList = new ArrayList<>();

    /**
     * The constructor stores the index as given; only setCollageIndex clamps it to the list.
     */
    private int currentIndex = 0;

    public CollageRecyclerAdapter(Activity context, List<Collage> list, int index, CollageListItemView.OnCollageClickListener onCollageClickListener) {
        mCollageList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mOnCollageClickListener = onCollageClickListener;
        currentIndex = index;
    }

    @Override
    public CollageRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollageRecyclerViewHolder(mLayoutInflater.inflate(R.layout.collage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CollageRecyclerViewHolder holder, int position) {
        // The view id carries the adapter position so the click handler can read the position back
        // through getId.
        holder.listItemView.setId(position);
        holder.listItemView.setCollage(mCollageList.get(position), mOnCollageClickListener);
        // Row width is the thumbnail width plus 20dp; for example, a 100px thumbnail at density 2
        // gives 140px.
        holder.itemView.getLayoutParams().width = holder.listItemView.getThumbImageWidth() +
                DensityUtil.dip2px(holder.itemView.getContext(), 20);
        holder.listItemView.setTag(mCollageList.get(position));
        // Selected state is set both ways on every bind because recycled holders keep their
        // previous state.
        if (position == currentIndex) {
            holder.listItemView.asImageView().setSelected(true);
        } else {
            holder.listItemView.asImageView().setSelected(false);
        }
        holder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked collage still gets onCollageClick but leaves the selection where it
                // was; notifyDataSetChanged then rebinds all rows so the highlight follows
                // currentIndex.
                if (!((CollageListItemView) view).isCollageLock()) {
                    currentIndex = view.getId();
                }
                ((CollageListItemView) view).onCollageClick();
                CollageRecyclerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setCollageIndex(int index) {
        currentIndex = index;
        // An index outside the list, such as 7 or -1 for five items, falls back to the first item.
        if (currentIndex >= mCollageList.size() || currentIndex < 0) {
            currentIndex = 0;
        }
        CollageRecyclerAdapter.this.notifyDataSetChanged();
        // The listener is notified even when the index was reset.
        mOnCollageClickListener.onNormalClick(mCollageList.get(currentIndex));
    }

    public void setCollage(String collageFileName) {
        if (mCollageList == null || (mCollageList != null && mCollageList.isEmpty())) {
            return;
        }
        int position = -1;
        for (int i = 0; i < mCollageList.size(); i++) {
            // Matches on the path suffix and the first match wins; with no match nothing changes
            // and the listener is not called.
            if (mCollageList.get(i).getPath().endsWith(collageFileName)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            setCollageIndex(position);
        }

    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mCollageList == null ? 0 : mCollageList.size();
    }
}
