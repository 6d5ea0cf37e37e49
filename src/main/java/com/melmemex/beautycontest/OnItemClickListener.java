/*
 * One callback carries both what was tapped and the item's position.
 */
package com.melmemex.beautycontest;

/**
 * A tap on a list item: what was tapped (the adapters pass an Integer, 0 for the picture and 2
 * for the author's head) and the item's position.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
