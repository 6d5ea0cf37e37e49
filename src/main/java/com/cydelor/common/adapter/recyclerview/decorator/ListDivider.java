/*
 * Reserves dividerHeight pixels below every item without drawing, which leaves a plain gap between
 * rows.
 */
package com.cydelor.common.adapter.recyclerview.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDivider extends RecyclerView.ItemDecoration {

    int dividerHeight = 0;
    public ListDivider(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0,0,0, dividerHeight);
    }
}
