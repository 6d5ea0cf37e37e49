/*
 * Callbacks for card swiping: progress with a ratio and direction, a finished swipe with its item,
 * and clearing.
 */
package com.cydelor.challenge.vote;

import android.support.v7.widget.RecyclerView;

public interface OnSlideListener<T> {

    void onSwipedClear();

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int layoutPosition);

    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

}
