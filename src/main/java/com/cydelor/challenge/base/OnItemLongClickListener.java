/*
 * x and y come from the row's last ACTION_DOWN.
 */
package com.cydelor.challenge.base;

/**
 * A long press on one row of a list, with the point pressed (raw screen coordinates).
 */
public interface OnItemLongClickListener {
    void onClick(int position, float x, float y);
}
