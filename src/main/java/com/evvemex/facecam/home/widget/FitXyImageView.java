/*
 * Sets an ImageView's height so its drawable keeps its aspect ratio at the laid-out width. After
 * the first layout, resize sets the layout params to the measured width and to width *
 * intrinsicHeight / intrinsicWidth, using integer division. For example, a view 1080 wide showing
 * a 600x300 drawable gets a height of 540.
 */
package com.evvemex.facecam.home.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FitXyImageView extends ImageView {

    private boolean mHasResized = false;

    public FitXyImageView(Context context) {
        super(context);
    }

    public FitXyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        if (!mHasResized) {
            resize();
        }
    }

    // 缩放图片
    private void resize() {
        // The flag is set before the early returns, so resizing is tried only once, even when no
        // drawable or width was available on that pass.
        mHasResized = true;

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (getMeasuredWidth() == 0) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int width = getMeasuredWidth();
        int height = width * intrinsicHeight / intrinsicWidth;

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            // Setting new params asks for another layout pass, and the flag keeps that pass from
            // resizing again.
            setLayoutParams(params);
        }

    }
}
