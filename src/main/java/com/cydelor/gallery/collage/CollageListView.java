/*
 * Horizontal RecyclerView that lists collage templates with a fixed right-hand gap after each
 * item. Every updateData call builds a fresh CollageListAdapter that takes the click listener held
 * at that moment, and can scroll the given index into view. So setListener must come before
 * updateData for the rows to report clicks. onDetach drops only this view's reference; an adapter
 * already built keeps its own.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.util.DensityUtil;
import com.cydelor.assets.TemplateCollage;
import com.cydelor.collage.CollageListItemView;

import java.util.List;

public class CollageListView extends RecyclerView {

    public static final String TAG = CollageListView.class.getName();

    private Context mContext = null;
    private CollageListAdapter mCollageDorgeAdapter = null;
    /**
     * 75dp converted to pixels in initControls, so the value depends on screen density.
     */
    public int mPhotoItemWidth;
    private CollageListItemView.OnCollageClickListener mOnCollageClickListener = null;
    public static int mPhotoColumn = 5;

    public CollageListView(Context context) {
        super(context);
        mContext = context;
        initControls();
    }

    public CollageListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        initControls();
    }

    public CollageListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initControls() {
        mPhotoItemWidth = DensityUtil.dip2px(mContext, 75);
        final int offset = DensityUtil.dip2px(mContext, 7.5f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the right side gets a gap, so items have no left margin and the last item
                // also has trailing space.
                outRect.right = offset;
            }
        };
        addItemDecoration(itemDecoration);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layout) {
        // A null argument is ignored and the current layout params stay in place.
        if (layout != null) {
            super.setLayoutParams(layout);
        }
    }

    public int getPhotoItemWidth() {
        return mPhotoItemWidth;
    }

    /**
     * Null or an object of another type is ignored; a new listener reaches the rows only when the
     * next updateData builds an adapter.
     */
    public void setListener(Object listener) {
        if (listener instanceof CollageListItemView.OnCollageClickListener) {
            mOnCollageClickListener = (CollageListItemView.OnCollageClickListener) listener;
        }
    }

    public void updateData(List<TemplateCollage> list, int index) {
        updateData(list, index, true);
    }

    public void updateData(List<TemplateCollage> list, int index, boolean isFocus) {
        // A null list leaves the current adapter and rows untouched.
        if (list != null) {
            // A new adapter on each call means the selection is set from index, not kept from the
            // previous adapter.
            mCollageDorgeAdapter = new CollageListAdapter(mContext, list, index, mOnCollageClickListener);
            setAdapter(mCollageDorgeAdapter);
            if (isFocus) {
                scrollToPosition(index);
            }
        }
    }

    public void onDetach() {
        mOnCollageClickListener = null;
    }

    /**
     * Returns 0 until the first updateData with a non-null list sets an adapter.
     */
    public int getPhotoItemCounts() {
        return mCollageDorgeAdapter == null ? 0 : mCollageDorgeAdapter.getItemCount();
    }
}
