/*
 * Registers a layout-change listener on the list once, at construction. scrollToBottom is also
 * public for direct calls.
 */
package com.cydelor.challenge.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the newest message in sight: when the message list gets shorter (the keyboard or the emoji
 * grid opens below it), the list scrolls to its last row.
 */
public class LinearScrollHelper {

    private final RecyclerView mRecyclerView;

    public LinearScrollHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares heights only. For example, a list shrinking from 1600 to 900 pixels
                // tall scrolls, while growing or changing width does not.
                if (bottom - top < oldBottom - oldTop) {
                    scrollToBottom();
                }
            }
        });
    }

    public void scrollToBottom() {
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            // Posted so the scroll runs after the current layout pass. The item count is read
            // again at that point, in case rows changed in the meantime.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }
}
