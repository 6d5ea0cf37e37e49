/*
 * Gives every item the same offsets on all four sides.
 */
package com.melmemex.beautycontest;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves half the given space around each item of a grid, so neighbours are the full space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, space 10 gives 5 per side: 10 between neighbours and 5 at the grid's outer
        // edge. An odd 7 gives 3 per side, so the gaps are 6.
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
    }
}
