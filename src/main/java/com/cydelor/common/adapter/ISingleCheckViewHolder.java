/*
 * Lets a view holder receive the position of the single checked item.
 */
package com.cydelor.common.adapter;

public interface ISingleCheckViewHolder {

    void setCheckedPosition(int position);
}
