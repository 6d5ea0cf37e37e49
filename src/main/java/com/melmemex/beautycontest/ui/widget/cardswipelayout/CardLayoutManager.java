/*
 * Rebuilds the whole stack on every layout pass. All views are scrapped, then at most
 * DEFAULT_SHOW_ITEM positions are added back from the lowest up to the top. Each card is centred,
 * shrunk and shifted down by its depth, and any leftover swipe offset is cleared. Only position 0
 * gets the touch listener that hands the card to the ItemTouchHelper, so swipes always start on
 * the top card.
 */
package com.melmemex.beautycontest.ui.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lays the first cards of the adapter on top of each other, centred, the first on top and each
 * lower one a little smaller and lower; touching the top card starts its swipe.
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    private final RecyclerView mRecyclerView;
    private final ItemTouchHelper mItemTouchHelper;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        mRecyclerView = recyclerView;
        mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        // With fewer than three items, only those are laid out; later positions get no view.
        int shown = Math.min(itemCount, CardConfig.DEFAULT_SHOW_ITEM);
        // The lowest card is added first so that the top card is drawn last.
        for (int position = shown - 1; position >= 0; position--) {
            final View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view));
            float scale = 1 - position * CardConfig.DEFAULT_SCALE;
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Scaling about the centre lifts the bottom edge by half the height lost, and moving
            // down by that half lines the bottoms up. The fixed step then lets each lower card
            // peek out below. For a 600 px card at position 2 the scale is 0.8, and it moves 60 +
            // 28 = 88 px down.
            view.setTranslationY(position * view.getMeasuredHeight() * CardConfig.DEFAULT_SCALE / 2
                    + position * CardConfig.DEFAULT_TRANSLATE_Y);
            // A view recycled after a swipe can still carry that swipe's translation and tilt.
            view.setTranslationX(0);
            view.setRotation(0);
            if (position == 0) {
                view.setOnTouchListener(mOnTouchListener);
            } else {
                // A view that was the top card may come back lower in the stack, so its listener
                // is removed.
                view.setOnTouchListener(null);
            }
        }
    }

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(v);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mItemTouchHelper.startSwipe(childViewHolder);
            }
            // Returning false leaves the event to the view's own handling, because the swipe has
            // already been handed to the helper.
            return false;
        }
    };
}
