/*
 * Compound view that inflates top_more_list_trcountry into itself, swallows touches on its inner
 * list layout, and exposes that layout plus a click hook on the drag handle.
 */
package com.evvemex.facecam.viewmode;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvemex.facecam.R;

public class TopMoreListView extends RelativeLayout {

    public TopMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopMoreListView(Context context) {
        super(context);
        init();
    }

    private LinearLayout mLinearLayout;

    private void init() {
        inflate(getContext(), R.layout.top_more_list_trcountry, this);
        mLinearLayout = (LinearLayout) findViewById(R.id.rl_more_list);
        // Returning true consumes every touch on the list layout, so it is not passed on to the
        // parent.
        mLinearLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView iv = (ImageView) findViewById(R.id.iv_drag);
        // Ripple drawables need API 21, so older devices keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    public void setHideListener(OnClickListener listener) {
        // Replaces any click listener already set on the drag handle.
        findViewById(R.id.iv_drag).setOnClickListener(listener);
    }

    public LinearLayout getMoreListLayout() {
        return mLinearLayout;
    }
}
