package com.melmemex.beautycontest.ui.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;

/**
 * Hears the top card of a card stack being dragged and swiped away.
 */
public interface OnSwipeListener<T> {

    /**
     * While dragging: ratio is the drag's share of the swipe threshold (negative to the left),
     * direction ItemTouchHelper.LEFT or RIGHT, or CardConfig.SWIPING_NONE when centred.
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * The card left the stack: direction is CardConfig.SWIPED_LEFT or CardConfig.SWIPED_RIGHT.
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /** The last card left the stack. */
    void onSwipedClear();
}
