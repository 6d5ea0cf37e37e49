/*
 * Makes a grid RecyclerView size itself to its items by measuring each adapter item before layout.
 * onMeasure walks every position and has measureScrapChild fill the shared mMeasuredDimension
 * array with that item's size including margins. Along the scroll direction it adds up the size of
 * each row's first item. Across it, it takes item 0's size. A dimension whose spec is EXACTLY then
 * replaces the computed value.
 */
package com.melmemex.gallery;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * GridLayoutManager that measures its children so that WrapContent works.
 */

public class GridLayoutManagerPlus extends GridLayoutManager {
    /**
     * Out-array that measureScrapChild writes into: [0] is width plus left and right margins, [1]
     * is height plus top and bottom margins. It is reused for every position.
     */
    private int[] mMeasuredDimension = new int[2];

    public GridLayoutManagerPlus(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerPlus(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     *WrapContent 会根据children去设置宽高
     * */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            // Number of items with this span size that fit in one row. For example, spanCount 4
            // and span size 1 give 4. Then positions 0, 4 and 8 start rows, and 10 such items add
            // three row sizes.
            int size = getSpanCount() / getSpanSizeLookup().getSpanSize(i);
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            // Horizontal grids add widths and take height from item 0. Vertical grids add heights
            // and take width from item 0.
            if (getOrientation() == HORIZONTAL) {
                if (i % size == 0) {
                    width = width + mMeasuredDimension[0];
                }
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }

            } else {
                if (i % size == 0) {
                    height = height + mMeasuredDimension[1];
                }
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }

        // Only EXACTLY changes the result. AT_MOST and UNSPECIFIED keep the computed size, even
        // when it is larger than the spec size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        // Each view is measured with the grid's padding taken off the given specs, then given back
        // to the recycler. If an exception is printed and swallowed, or the view is null, the
        // array keeps the previous position's values.
        if(position < getItemCount()){
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
