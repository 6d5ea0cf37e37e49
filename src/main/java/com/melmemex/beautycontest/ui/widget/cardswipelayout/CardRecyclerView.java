/*
 * Adds only RecyclerView's three constructors; the stacking and swiping come from the layout
 * manager and the item touch helper attached to it.
 */
package com.melmemex.beautycontest.ui.widget.cardswipelayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that holds a card stack; it does not scroll, the cards are swiped.
 */
public class CardRecyclerView extends RecyclerView {

    public CardRecyclerView(Context context) {
        super(context);
    }

    public CardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
