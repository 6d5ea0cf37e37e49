/*
 * One flag gates both touch handlers. While it is set, neither handler reaches the ViewPager
 * logic, so swipes are ignored.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be switched off (setNoScroll(true)); setCurrentItem
 * still pages.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean mNoScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips super entirely while mNoScroll is set, leaving the event
        // unconsumed.
        return !mNoScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never takes the gesture from child views, so they still receive touches.
        return !mNoScroll && super.onInterceptTouchEvent(event);
    }
}
