/*
 * An ImageView that shows a loading drawable while a BitmapDownloadTask fetches a URI, using one
 * scale type while loading and another once loaded. loadBitmap first checks the static
 * soft-reference map on BitmapDownloadTask. A live hit is shown at once and cancels any running
 * task; otherwise cancelPotentialWork decides whether a new task starts. The view tracks one task
 * at a time in mBitmapDownloadTask. An optional aspect ratio makes onMeasure derive the height
 * from the width.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.fresbo.thumb.DiskLruCache;
import com.cydelor.shop.server.BitmapDownloadTask;

import java.lang.ref.SoftReference;

public class AsyncImageView extends ImageView {

    private BitmapDownloadTask mBitmapDownloadTask = null;
    private Drawable mBmpDefault = null;

    private ScaleType mLoadedScaleType= ScaleType.CENTER_CROP;
    private ScaleType mLoadingScaleType = ScaleType.CENTER;

    /**
     * Width divided by height. 0 leaves measuring to ImageView.
     */
    private float mAspect = 0f;

    public AsyncImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mBmpDefault = context.getResources().getDrawable(
                R.drawable.anim_loading
        );
        setImageDrawable(mBmpDefault);
        setScaleType(ScaleType.CENTER);

        final Drawable drawable = getDrawable();
        // Only an AnimationDrawable is started. The start is posted so it runs later on the UI
        // thread, not inside the constructor.
        if (drawable instanceof AnimationDrawable) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) drawable).start();
                }
            });
        }
    }

    /**
     * Shows the new drawable at once, in the loading scale type. It is not started here even if it
     * is an animation.
     */
    public void setBmpDefault(Drawable bmpDefault) {
        this.mBmpDefault = bmpDefault;
        setImageDrawable(mBmpDefault);
        setScaleType(mLoadingScaleType);
    }

    /**
     * Only affects images shown after this call.
     */
    public void setLoadedScaleType(ScaleType scaleType) {
        mLoadedScaleType= scaleType;
    }
    public ScaleType getmLoadedScaleType() {
        return mLoadedScaleType;
    }
    public void setLoadingScaleType(ScaleType type) {

        mLoadingScaleType = type;

    }
    public void loadBitmap(String uri, DiskLruCache diskLruCache) {
        SoftReference<Bitmap> softReferenceBitmap = BitmapDownloadTask.mSoftReferenceBitmapMap.get(uri);
        // A soft reference can be cleared by the garbage collector, so both the map entry and its
        // referent must be non-null.
        if(null != softReferenceBitmap && null != softReferenceBitmap.get()){
            Log.d("AsyncImageView","hit memery cache");
            if (null != mBitmapDownloadTask) {
                mBitmapDownloadTask.cancel(true);
                mBitmapDownloadTask = null;
            }
            setScaleType(mLoadedScaleType);
            setImageBitmap(softReferenceBitmap.get());
        }else{
            // Returns false while a task is already loading this same URI, so repeated calls do
            // not restart it.
            if (cancelPotentialWork(uri)) {
                setImageDrawable(mBmpDefault);
                setScaleType(mLoadingScaleType);
                mBitmapDownloadTask = new BitmapDownloadTask(
                        this, diskLruCache);
                mBitmapDownloadTask.enablePutBitmapToMemeryCache();
                mBitmapDownloadTask.execute(uri);
            }
        }
    }

    /**
     * 开启线程前的检查
     * @param uri 需要加载的网络图片的uri
     * @return
     *          true：当前加载图片先前未在加载或已停止先前加载；将开启新线程加载；
     *          false: 先前已有线程加载同个uri的图片
     */
    public boolean cancelPotentialWork(String uri) {
        boolean ret = true;
        if(null != mBitmapDownloadTask) {
            String bitmapUri = mBitmapDownloadTask.getUri();
            // uri must be non-null whenever a task exists, because equals is called on it. A task
            // for another URI is cancelled, and the caller then replaces the reference.
            if(!uri.equals(bitmapUri)){
                mBitmapDownloadTask.cancel(true);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public BitmapDownloadTask getBitmapDownloadTask() {
        return mBitmapDownloadTask;
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the spec sizes and ignores the measure modes. Example: width 300 with aspect 1.5
        // measures as 300x200; if the height is already 200, super.onMeasure runs instead.
        if (mAspect != 0 && ((widthSize / mAspect) != heightSize)) {
            setMeasuredDimension(widthSize, (int) (widthSize / mAspect));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
