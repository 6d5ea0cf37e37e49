/*
 * Feeds a RecyclerView from a list of item builders, with one builder per row position. Each row's
 * view type comes from its builder. When the view asks for a holder of a type, the first non-null
 * builder reporting that type creates it. Binding then hands the holder to the builder at that
 * position.
 */
package com.melmemex.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melmemex.gallery.itembuilder.IItemBuilder;
import com.melmemex.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for gallery recycler view. It displays view by
 * implementation of an item builder: {@link IItemBuilder}.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity = null;
    private Context mContext = null;
    private RecyclerView mRecyclerView = null;
    private List<IItemBuilder> mListItems = new ArrayList<>();

    public GalleryAdapter(Activity activity, List<IItemBuilder> listItems, RecyclerView recyclerView) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mListItems.clear();
        // Copies the caller's list, so later changes to that list do not reach this adapter; a
        // null list throws here.
        mListItems.addAll(listItems);
        mRecyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (IItemBuilder builder : mListItems) {
            if (builder != null && builder.getItemViewType() == viewType) {
                return builder.onCreateViewHolder(parent, ScreenSizeUtil.getScreenWidth(), 4);
            }
        }
        // Reached when no non-null builder reports the requested type.
        throw new IllegalArgumentException("IItemBuilder type is not matched !");
    }

    @Override
    public int getItemViewType(int position) {
        // A null builder at this position throws a NullPointerException here, unlike the null
        // check in onCreateViewHolder.
        return mListItems.get(position).getItemViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IItemBuilder targetItem = mListItems.get(position);
        // The holder matches this builder because its type was read from the same list position.
        targetItem.onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Relayouts the recycler view and refreshes all items.
     */
    private void notifyVisibileItems() {
        mRecyclerView.requestLayout();
        this.notifyDataSetChanged();
    }
}
