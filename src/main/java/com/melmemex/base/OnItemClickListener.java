/*
 * Item click callback carrying the view, the position and an untyped item.
 */
package com.melmemex.base;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View v, int position, Object object);

}
