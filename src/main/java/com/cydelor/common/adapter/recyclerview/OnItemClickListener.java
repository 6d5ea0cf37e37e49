/*
 * Receives taps on GridRecyclerViewAdapter's item rows; header taps never arrive.
 */
package com.cydelor.common.adapter.recyclerview;

import android.view.View;

public interface OnItemClickListener {
    /** position is the item's index in the adapter's data (a header is not counted). */
    void onItemClick(View itemView, int position);
}
