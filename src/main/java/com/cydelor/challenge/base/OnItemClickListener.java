/*
 * Position is the holder's adapter position at click time.
 */
package com.cydelor.challenge.base;

/**
 * A click on one row of a list.
 */
public interface OnItemClickListener {
    void onClick(int position);
}
