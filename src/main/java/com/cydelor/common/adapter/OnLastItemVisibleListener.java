/*
 * Attaches a scroll listener to a RecyclerView or ListView and calls the abstract
 * onLastItemVisible when scrolling settles with the end of the list on screen. For ListView,
 * onScroll records whether the end is visible, and onScrollStateChanged acts on that record once
 * the list goes idle. For RecyclerView, the check happens only on the idle transition.
 */
package com.cydelor.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class OnLastItemVisibleListener {

    RecyclerView recyclerView;
    ListView listView;

    /**
     * Receives every ListView scroll event before this class's own checks, because installing
     * absListScrollListener replaces the list's own listener.
     */
    AbsListView.OnScrollListener userScrollListener;

    public OnLastItemVisibleListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // addOnScrollListener adds to existing RecyclerView listeners rather than replacing them.
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    public OnLastItemVisibleListener(ListView listView) {
        this.listView = listView;
        // setOnScrollListener replaces any listener already on the ListView; use the
        // three-argument constructor to keep receiving events.
        listView.setOnScrollListener(absListScrollListener);
        userScrollListener =null;
    }

    public OnLastItemVisibleListener(ListView listView,AbsListView.OnScrollListener scrollListener) {
        this.listView = listView;
        listView.setOnScrollListener(absListScrollListener);
        userScrollListener = scrollListener;
    }


    public abstract void onLastItemVisible();

    RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state is checked; it fires when the last attached child's adapter
            // position equals itemCount-1, e.g. 20 items with position 19 showing.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    //SCROLL_STATE_IDLE  闲置或停止状态
                    //判断是否滚动到底部
                    //recycler的最后一个显示的childView，在adapter中处于最后一个位置，则为到达底部
                    if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1)) == recyclerView.getAdapter().getItemCount() - 1) {
                        onLastItemVisible();
                    }
                    break;
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Written in each onScroll and read on the next idle state.
     */
    boolean lastItemVisible;

    AbsListView.OnScrollListener absListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }

            // Fires on every transition to idle while the end is visible, so repeated scrolls near
            // the bottom call it again.
            if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
                onLastItemVisible();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // True once the visible range reaches within one item of the end: first 10 plus 9
            // visible out of 20 gives 19 ≥ 19. An empty list gives false.
            lastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };

}
