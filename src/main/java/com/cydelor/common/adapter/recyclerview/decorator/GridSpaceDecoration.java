/*
 * Gives every item the same fixed offsets on each side without drawing anything. Neighbouring
 * items are therefore separated by the sum of their facing offsets.
 */
package com.cydelor.common.adapter.recyclerview.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    Context context;
    int top;
    int right;
    int bottom;
    int left;

    public GridSpaceDecoration(Context context, int left, int top, int right, int bottom) {

        this.context = context;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
        this.left = left;
    }

    public GridSpaceDecoration(Context context, int padding) {
        this.context = context;
        this.bottom = padding;
        this.right = padding;
        this.top = padding;
        this.left = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With padding 8, two adjacent items sit 16 apart, while the outer edges get 8. The stored
        // context is not read here.
        outRect.set(left,top,right,bottom);
    }
}
