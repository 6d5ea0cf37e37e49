/*
 * Measures, in pixels, how far a ScrollView, ListView or RecyclerView is scrolled from its top
 * when isSlidingUp is true, or how far it still is from its bottom otherwise. It returns 0 for
 * null, for other view types, and for lists with no children or no adapter. The list branches
 * estimate off-screen content by assuming every item is as tall as a visible one.
 */
package com.elvivia.tva.sliding_up_panel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView sv = (ScrollView)scrollableView;
                View child = sv.getChildAt(0);
                // Distance left to the bottom of the content. For example, child bottom 1500, view
                // height 500 and scrollY 600 give 1500 - (500 + 600) = 400.
                return (child.getBottom() - (sv.getHeight() + sv.getScrollY()));
            }
        } else if (scrollableView instanceof ListView && ((ListView)scrollableView).getChildCount() > 0) {

            ListView lv = (ListView)scrollableView;
            if (lv.getAdapter() == null) return 0;
            if (isSlidingUp) {
                View firstChild = lv.getChildAt(0);
                // Items above the first visible one are assumed to match its height. For example,
                // position 3, height 100 and top -40 give 300 + 40 = 340.
                return lv.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
            } else {
                View lastChild = lv.getChildAt(lv.getChildCount() - 1);
                // Items after the last visible one are estimated at its height. For example, 10
                // items with last visible position 7 and height 100 give 2 * 100 = 200, which is
                // added to how far the last child extends past the list's bottom edge.
                int footerTotalHeight = (lv.getAdapter().getCount() - lv.getLastVisiblePosition() - 1) *
                    lastChild.getHeight();
                return lastChild.getBottom() + footerTotalHeight - lv.getBottom();
            }
        } else if (scrollableView instanceof RecyclerView && ((RecyclerView)scrollableView).getChildCount() > 0) {
            RecyclerView rv = (RecyclerView)scrollableView;
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (rv.getAdapter() == null) return 0;
            if (isSlidingUp) {
                View firstChild = rv.getChildAt(0);
                // Uses decorated heights and tops, so item decorations count toward the offset;
                // otherwise this is the same estimate as the ListView branch.
                return rv.getChildLayoutPosition(firstChild) * lm.getDecoratedMeasuredHeight(firstChild) -
                    lm.getDecoratedTop(firstChild);
            } else {
                View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                // This multiplies by the items after the last visible one, matching the ListView
                // branch above.
                int footerTotalHeight = (rv.getAdapter().getItemCount() - rv.getChildLayoutPosition(lastChild) - 1) *
                    lm.getDecoratedMeasuredHeight(lastChild);
                return lm.getDecoratedBottom(lastChild) + footerTotalHeight - rv.getBottom();
            }
        } else {
            return 0;
        }
    }
}
