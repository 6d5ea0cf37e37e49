/*
 * Builds its two children in code: a padded store label and a horizontal RecyclerView. The label
 * forwards clicks to the listener set by setOnStoreListeren, and the list takes the remaining
 * width. Callers supply the adapter and drive scrolling through the wrappers here, which act on
 * the same layout manager that the visible positions are read from.
 */
package com.melmemex.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmemex.filter.R;

/**
 * The horizontal filter strip: a store button followed by the filter list.
 */
public class FilterListView extends LinearLayout {

    /**
     * Set on the view to be told when the store button is tapped; a tap with no listener set does
     * nothing.
     */
    public interface OnFilterStoreListeren {
        void onStoreClick();
    }

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OnFilterStoreListeren mStoreListener;
    private String mNewFilterList;

    public FilterListView(Context context) {
        this(context, null);
    }

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView store = new TextView(context);
        // The fixed id lets other code find the store button.
        store.setId(R.id.filter_list_store);
        store.setText(R.string.filter_list_store);
        store.setGravity(Gravity.CENTER);
        store.setTextColor(0xff333333);
        // 8 dp in pixels; for example, density 2 gives 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        store.setPadding(pad, pad, pad, pad);
        store.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreListener != null) {
                    mStoreListener.onStoreClick();
                }
            }
        });
        // Full height but only as wide as its text, so the list gets the rest.
        addView(store, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Width 0 with weight 1 makes the list fill whatever width the store button leaves.
        addView(mRecyclerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Gives callers the inner list for anything the wrappers here do not cover.
     */
    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void setOnStoreListeren(OnFilterStoreListeren listener) {
        mStoreListener = listener;
    }

    /** Names of the filters that are new to the user, as the preferences hold them. */
    public void setNewFilterList(String newFilterList) {
        mNewFilterList = newFilterList;
    }


    /** Favorites are listed first, so a new favorite is shown by scrolling to the start. */
    public void onFavoriteAdded() {
        mRecyclerView.scrollToPosition(0);
    }

    public int getFirstVisibleItemPosition() {
        // Adapter position of the first item on screen, or RecyclerView.NO_POSITION when nothing
        // is shown.
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    /** Scrolls the list by dx pixels, towards its end when toEnd is true. */
    public void handleFilterListViewPosition(boolean toEnd, int dx) {
        // The scroll is animated, and dx should be positive because toEnd sets the sign. For
        // example, (false, 100) scrolls 100 px back toward the start.
        mRecyclerView.smoothScrollBy(toEnd ? dx : -dx, 0);
    }
}
