/*
 * Connects an ItemTouchHelper to the card stack. Only the top card may be swiped, and only after
 * an explicit startSwipe; onChildDraw tilts the card along with the drag and reports progress. A
 * card can leave through a finished drag (onSwiped) or through the animation in handleCardSwipe.
 * Either way, removeTopCard takes the first item out of the shared list, refreshes the adapter and
 * tells the listener. The list must be the one the adapter shows, with the top card as its first
 * item.
 */
package com.melmemex.beautycontest.ui.widget.cardswipelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * Lets the top card of a card stack be swiped left or right, by a drag or by
 * {@link #handleCardSwipe}; a swiped card leaves the data list and its listener hears of it.
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private final RecyclerView mRecyclerView;
    private final RecyclerView.Adapter mAdapter;
    private final List<T> mDataList;
    private OnSwipeListener<T> mListener;
    /**
     * True while a programmatic swipe is animating; any handleCardSwipe call made during that time
     * is ignored.
     */
    private boolean mSwipingByHand = false;

    public CardItemTouchHelperCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List<T> dataList) {
        mRecyclerView = recyclerView;
        mAdapter = adapter;
        mDataList = dataList;
    }

    public void setOnSwipedListener(OnSwipeListener<T> listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Adapter position 0 is the top card, so lower cards can never be swiped, and no drag
        // directions are allowed.
        int swipeFlags = viewHolder.getAdapterPosition() == 0
                ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With this off, ItemTouchHelper starts a swipe only through startSwipe, which
        // CardLayoutManager calls when the top card is touched.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the top-card touch listener so the departing view cannot start another swipe.
        viewHolder.itemView.setOnTouchListener(null);
        removeTopCard(viewHolder, direction == ItemTouchHelper.LEFT
                ? CardConfig.SWIPED_LEFT : CardConfig.SWIPED_RIGHT);
    }

    private void removeTopCard(RecyclerView.ViewHolder viewHolder, int swipedDirection) {
        if (mDataList.isEmpty()) {
            return;
        }
        // Always removes the first item, whichever view was swiped; notifyDataSetChanged makes the
        // layout manager lay out the next cards.
        T removed = mDataList.remove(0);
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, removed, swipedDirection);
        }
        // Checked after onSwiped, so the listener hears about the last card before it hears that
        // the stack is empty.
        if (mAdapter.getItemCount() == 0 && mListener != null) {
            mListener.onSwipedClear();
        }
    }

    /**
     * Swipes the top card away as a drag would, animated over the given time.
     */
    public void handleCardSwipe(final int direction, long duration) {
        if (mSwipingByHand || mRecyclerView.getChildCount() == 0 || mDataList.isEmpty()) {
            return;
        }
        // The top card is the last child because CardLayoutManager adds the lowest card first.
        final View top = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
        final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(top);
        // Any direction other than LEFT moves the card right; one full width carries the card out
        // of view.
        float target = (direction == ItemTouchHelper.LEFT ? -1 : 1) * mRecyclerView.getWidth();
        mSwipingByHand = true;
        top.animate().translationX(target).rotation(direction == ItemTouchHelper.LEFT
                ? -CardConfig.DEFAULT_ROTATE_DEGREE : CardConfig.DEFAULT_ROTATE_DEGREE)
                .setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the listener because the view's animator is reused and would otherwise
                // call this again on its next animation.
                top.animate().setListener(null);
                mSwipingByHand = false;
                removeTopCard(holder, direction == ItemTouchHelper.LEFT
                        ? CardConfig.SWIPED_LEFT : CardConfig.SWIPED_RIGHT);
            }
        }).start();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the tilt that onChildDraw applied once the drag ends or the card springs back.
        viewHolder.itemView.setRotation(0f);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        // The drag as a share of the threshold, clamped to -1..1. With a width of 1000 and a
        // threshold of 0.5, dX -250 gives -0.5, a tilt of -7.5° and LEFT; dX 800 gives 1 and 15°.
        float ratio = threshold == 0 ? 0 : dX / threshold;
        if (ratio > 1) ratio = 1;
        if (ratio < -1) ratio = -1;
        itemView.setRotation(ratio * CardConfig.DEFAULT_ROTATE_DEGREE);
        if (mListener != null) {
            int direction = ratio < 0 ? ItemTouchHelper.LEFT
                    : ratio > 0 ? ItemTouchHelper.RIGHT : CardConfig.SWIPING_NONE;
            mListener.onSwiping(viewHolder, ratio, direction);
        }
    }
}
