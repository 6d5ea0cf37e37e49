/*
 * Typed item click callback; the clicked item arrives as a T.
 */
package com.melmemex.base;

import android.view.View;

/**
 * item 点击事件监听
 */
public interface OnItemListener<T> {

    void onItemClick(View view, int position, T data);
}
