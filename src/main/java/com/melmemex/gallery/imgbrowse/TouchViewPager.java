/*
 * A ViewPager that reports whether a finger is down on it. Before each touch event reaches normal
 * paging, an optional listener gets true for press and move, and false for release and every other
 * action.
 */
package com.melmemex.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {

    public interface IDisPatchListener {
        public void dispatch(boolean disposed);
    }

    private IDisPatchListener mListener = null;

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchViewPager(Context context) {
        super(context);
    }


    public void setDispatchListener(IDisPatchListener listener){
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is called before super, so it sees the state before the pager handles the
        // event; the result of super is always returned unchanged.
        if(mListener!=null){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    mListener.dispatch(false);
                    break;
                case MotionEvent.ACTION_DOWN:  //手指按下
                case MotionEvent.ACTION_MOVE:  //手指移动
                    mListener.dispatch(true);
                    break;
                default:
                    mListener.dispatch(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
