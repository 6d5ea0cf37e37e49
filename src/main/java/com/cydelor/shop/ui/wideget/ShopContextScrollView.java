/*
 * A ScrollView passes every new vertical scroll offset to a StopCall callback and records it in
 * mScrollH; setScrollEnable resets that record to 0. The callback is called without a null check,
 * so setCallback must run before any scrolling.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cydelor.common.utils.UIUtils;

public class ShopContextScrollView extends ScrollView {
    /**
     * Set from UIUtils.dp2px(context, 180) by the one- and two-argument constructors.
     */
    private int upH;
    private StopCall stopCall;
    public interface StopCall{
        void stopSlide(int mScrollTop);
    }

    /**
     * Last vertical scroll offset.
     */
    private int mScrollH;

    public void setCallback(StopCall stopCall1){
        stopCall = stopCall1;
    }

    public void setScrollEnable(){
        mScrollH = 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        stopCall.stopSlide(t);
        mScrollH = t;
    }

    public ShopContextScrollView(Context context) {
        super(context);
        upH = UIUtils.dp2px(context, 180);
    }

    public ShopContextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        upH = UIUtils.dp2px(context, 180);
    }

    public ShopContextScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }
}
