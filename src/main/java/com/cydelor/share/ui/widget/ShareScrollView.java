/*
 * A ScrollView that takes over a gesture once the finger moves vertically past the system touch
 * slop, on API 21+, so vertical drags that begin on child views still scroll the page.
 */
package com.cydelor.share.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ShareScrollView extends ScrollView {
    private int mTouchSlop;
    private int downX;
    private int downY;
    private static final String TAG = "ShareScrollView";
    
	public ShareScrollView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    /**
     * The raw Y of ACTION_DOWN is saved. On a move past the slop, super is still called so the
     * scroll view's own drag tracking stays current before true is returned. Only vertical
     * distance is compared; downX is stored but never read.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getRawX();
                downY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
            	int moveY = (int) e.getRawY();
                if (Math.abs(moveY - downY) > mTouchSlop) {
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
                		super.onInterceptTouchEvent(e);
                		return true;
                	}
                }
        }
        return super.onInterceptTouchEvent(e);
    }
	
}
