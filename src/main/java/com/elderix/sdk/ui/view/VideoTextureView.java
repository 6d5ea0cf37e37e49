/*
 * TextureView for video that can measure to a fixed size, keep a half-resolution bitmap of its
 * current frame and tear itself down in release. A snapshot is taken on detach when
 * setSnapshotOnDetach is on, or on demand by getSnapshot, and it stays until recycleSnapshot or
 * release frees it. release clears listeners and drawing state at once, then after two seconds on
 * the main thread destroys the surface if it is still available.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;

import java.lang.reflect.Method;

public class VideoTextureView extends TextureView {

    /**
     * Used only when fixedSize is set by the sized constructor; otherwise measuring follows the
     * parent's specs.
     */
    private int                     fixedWidth      = -1;
    private int                     fixedHeight     = -1;
    private boolean                 fixedSize       = false;

    /**
     * Main-thread handler for the delayed surface teardown; it is cleared once that task has run.
     */
    private Handler handler = null;

    private boolean snapshotOnDetach = false;
    private Bitmap  snapshot         = null;

    public VideoTextureView(final Context context) {
        super(context);
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Creates a view that always measures to the given fixed size.
     *
     * @param context
     * @param width
     * @param height
     */
    public VideoTextureView(final Context context, final int width, final int height) {
        super(context);

        this.fixedWidth = width;
        this.fixedHeight = height;
        this.fixedSize = true;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.fixedSize) {
            this.setMeasuredDimension(this.fixedWidth, this.fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.snapshotOnDetach) {
            // Captured before the superclass detach runs, while the texture can still be read.
            this.updateSnapshot();
        }

        super.onDetachedFromWindow();
    }

    private void updateSnapshot() {
        if (this.isAvailable()) {
            // Half size in each dimension, so a 1280x720 view gives a 640x360 bitmap; without an
            // available surface the snapshot becomes null.
            this.snapshot = this.getBitmap(this.getWidth() / 2, this.getHeight() / 2);
        } else {
            this.snapshot = null;
        }
    }

    public Bitmap getSnapshot() {
        // Captures lazily, so this returns null when no frame could be read.
        if (this.snapshot == null) {
            this.updateSnapshot();
        }
        return this.snapshot;
    }

    /**
     * view 가 detach 될 때 snapshot 을 메모리에 유지할 지 setting 한다. / default false
     * @param snapshotOnDetach set snapshot when detached
     */
    public void setSnapshotOnDetach(final boolean snapshotOnDetach) {
        this.snapshotOnDetach = snapshotOnDetach;
    }

    public void recycleSnapshot() {
        if (this.snapshot != null && !this.snapshot.isRecycled()) {
            // Recycling frees the bitmap for any caller still holding it from getSnapshot.
            this.snapshot.recycle();
        }
        this.snapshot = null;
    }

    public void release() {
        recycleSnapshot();

        // Each group of calls has its own try, so a failure in one still lets the rest run.
        try {
            this.setOnLongClickListener(null);
            this.setOnClickListener(null);
            this.setOnDragListener(null);
            this.setOnFocusChangeListener(null);
            this.setOnTouchListener(null);
        } catch (Throwable e) {
            com.elderix.sdk.util.Logger.logException(e);
        }

        // setOnApplyWindowInsetsListener needs API 20 and stopNestedScroll needs API 21, hence the
        // version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                this.setOnApplyWindowInsetsListener(null);
            } catch (Throwable e) {
                com.elderix.sdk.util.Logger.logException(e);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                this.stopNestedScroll();
            } catch (Throwable e) {
                com.elderix.sdk.util.Logger.logException(e);
            }
        }

        try {
            this.jumpDrawablesToCurrentState();
            this.destroyDrawingCache();
        } catch (Throwable e) {
            com.elderix.sdk.util.Logger.logException(e);
        }

        if (this.handler != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // destroy the surface through the superclass's hidden method
                    if (isAvailable()) {
                        try {
                            // Looks the method up by name on the direct superclass and makes it
                            // accessible before invoking it on this view.
                            final Method m = VideoTextureView.this.getClass().getSuperclass().getDeclaredMethod("destroySurface");
                            m.setAccessible(true);
                            m.invoke(VideoTextureView.this);
                        } catch (Throwable e) {
                            com.elderix.sdk.util.Logger.logException(e);
                        }
                    }

                    handler = null;
                }
            }, 2000);
        }
    }
}
