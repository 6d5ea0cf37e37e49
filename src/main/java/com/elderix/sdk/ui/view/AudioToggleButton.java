/*
 * Image button that measures itself to a width and height held in fields, ignoring its parent's
 * measure specs, and rescales its size and margins when the screen is resized. Its playback
 * callbacks do nothing; it only reports the display mode given at construction, which is NORMAL by
 * default.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.ad.FullScreenHost;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

public class AudioToggleButton extends ImageView implements PlaybackListener, FullScreenHost {

    private FullScreenHost.DisplayMode displayMode = FullScreenHost.DisplayMode.NORMAL;
    private int width, height;

    public AudioToggleButton(Context context, int width, int height) {

        super(context);

        this.width  = width;
        this.height = height;

    }

    public AudioToggleButton(Context context, int width, int height, FullScreenHost.DisplayMode displayMode) {

        this(context, width, height);

        this.displayMode = displayMode;

    }

    public void setHeight( int h ) {

        height = h;

    }

    public void setWidth( int w ) {

        width = w;

    }

    /**
     * Always reports the stored width and height, so a size change takes effect only through
     * setWidth or setHeight followed by a new layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(this.width, this.height);
    }

    @Override
    public void pulse(int step) {
        //Nothing to do here
    }

    @Override
    public void reset() {
        //Nothing to do here
    }

    @Override
    public void onPause() {
        //Nothing to do here
    }

    @Override
    public void onResume() {
        //Nothing to do here
    }

    @Override
    public void onScreenResized(double widthPixelsChange,
                              double heightPixelsChange) {

        // Requires RelativeLayout.LayoutParams to be already set on the view; any other kind fails
        // the cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();

        // Scales by the given factors and rounds down: a width of 100 becomes 150 with a factor of
        // 1.5, and 33 with 0.333.
        layoutParams.width  = (int)Math.floor(layoutParams.width * widthPixelsChange);
        layoutParams.height = (int)Math.floor(layoutParams.height * heightPixelsChange);

        layoutParams.leftMargin = layoutParams.leftMargin != 0 ? (int)Math.floor(layoutParams.leftMargin * widthPixelsChange ) : 0;
        layoutParams.topMargin = layoutParams.topMargin != 0 ? (int)Math.floor(layoutParams.topMargin * heightPixelsChange ) : 0;
        layoutParams.rightMargin = layoutParams.rightMargin != 0 ? (int)Math.floor(layoutParams.rightMargin * widthPixelsChange ) : 0;
        layoutParams.bottomMargin = layoutParams.bottomMargin != 0 ? (int)Math.floor(layoutParams.bottomMargin * heightPixelsChange ) : 0;

        // Keeps the fields used by onMeasure in step with the new params before setLayoutParams
        // requests a layout.
        this.setWidth(layoutParams.width);
        this.setHeight(layoutParams.height);

        this.setLayoutParams(layoutParams);

    }

    @Override
    public DisplayMode getDisplayMode() {

        return this.displayMode;

    }

}
