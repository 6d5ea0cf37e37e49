/*
 * A custom View that draws a horizontal or vertical track with a draggable thumb and maps touch
 * position to an integer progress between min and max. It can optionally snap progress to a target
 * value when the progress falls strictly inside a registered Range. A touch flows from
 * onTouchEvent to trackTouchEvent, which turns the coordinate into a progress and calls
 * updateProgress. updateProgress clamps and stores the value, applies snapping through
 * resolveProgress, reports to the listener through refreshProgress, and invalidates. Each onDraw
 * recomputes the thumb bounds from the current progress, colors the track by whether progress is
 * in a range, and paints the left track, the thumb, then the right track.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydelor.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条 自由控制 吸附
 */

public class SeekBarView extends View {

    /**
     * Touch-down point, kept when the press lands on the thumb so ACTION_MOVE can compare the
     * travel against the touch slop before a drag starts.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * When false, onTouchEvent returns false and lets events pass to other views.
     */
    boolean touchEnabled = true;

    private Drawable mThumb;
    private Paint seekBarPaint;

    /**
     * updateProgress clamps to [mMin, mMax] before storing, but snapping may then replace the
     * value with a Range target.
     */
    private int mProgress;
    private int mProgressFromUser;
    private int mMin;
    private int mMax;

    /**
     * Half the thumb's intrinsic size along the track axis, set in setThumb. It centers the thumb
     * on the touch point and insets both track ends.
     */
    private int mThumbOffset;

    /** True if the thumb is being dragged */
    private boolean mIsDragging;

    /**
     * True when the latest updateProgress came from touch tracking, false when it came from
     * setProgress.
     */
    private boolean mFromScroll;

    /**
     * Once a bound has been set, the other setter clamps against it.
     */
    private boolean mMinInitialized;

    private boolean mMaxInitialized;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    
    /**
     * Decides whether setSaveAdsorbState and hiding the view keep snapping active (per
     * adsorbEnable) or turn it off.
     */
    private boolean mSaveAdsorbState;
    private int mAdSorbColor;
    private int mNormalColor;

    /**
     * Snap ranges. The list object also serves as the lock in addRange and getRange.
     */
    private List<Range> listRange;

    /**
     * Active snapping flag read by getRange and resolveProgress. Every touch event resets it from
     * adsorbEnable.
     */
    private boolean showAdsorbEnable;

    /**
     * Configured snapping setting that the active flag is restored from.
     */
    private boolean adsorbEnable;

    private int mScaledTouchSlop;

    private int mOrientation;
    /**
     * Track thickness in pixels. The paint stroke uses half of it, so the default of 12 draws a
     * 6-pixel line.
     */
    private int mSeekBarHeight;
    /**
     * When true, the track before the thumb uses mAdSorbColor and the track after it uses
     * mNormalColor, whatever the range state.
     */
    private boolean hasProgressColor;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public SeekBarView(Context context) {
        this(context,null);
    }

    public SeekBarView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * init() runs first so its defaults act as fallbacks for missing attributes. Orientation is
     * applied before setThumb so mThumbOffset is taken from the correct axis. Min is set before
     * max, so XML min=50 max=20 ends with both at 50: setMin is not clamped yet, and setMax raises
     * 20 to the min.
     */
    public SeekBarView(Context context,AttributeSet attrs,int defstyleAttr){
        super(context,attrs,defstyleAttr);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarView);
        // -1 marks a missing attribute, which keeps the HORIZONTAL default.
        int orientation = typedArray.getInt(R.styleable.SeekBarView_orientation, -1);
        if (orientation >= 0){
            setOrientation(orientation);
        }
        setMin(typedArray.getInt(R.styleable.SeekBarView_min,mMin));
        setMax(typedArray.getInt(R.styleable.SeekBarView_max,mMax));
        // setProgress posts its work, so this value is applied only after construction, on the UI
        // thread.
        setProgress(typedArray.getInt(R.styleable.SeekBarView_progress,mProgress));
        mAdSorbColor = typedArray.getColor(R.styleable.SeekBarView_adsorbColor,mAdSorbColor);
        mNormalColor = typedArray.getColor(R.styleable.SeekBarView_normalColor,mNormalColor);
        mSeekBarHeight = (int) typedArray.getDimension(R.styleable.SeekBarView_seekBarHeight,mSeekBarHeight);
        setAdsorbEnable(typedArray.getBoolean(R.styleable.SeekBarView_adsorbEnable,adsorbEnable));
        setThumb(typedArray.getDrawable(R.styleable.SeekBarView_thumb));
        typedArray.recycle();
        // The paint is created only here, after the attributes are read, so it starts with the
        // configured color and height; setSeekBarHeight relies on it existing.
        initPaint();
    }

    private void initPaint() {
        seekBarPaint = new Paint();
        seekBarPaint.setStyle(Paint.Style.FILL);
        seekBarPaint.setColor(mNormalColor);
        seekBarPaint.setStrokeWidth(mSeekBarHeight / 2);
    }

    private void init() {
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        listRange = new ArrayList<>();
        mAdSorbColor = 0xffffff00;
        mNormalColor = 0xffffffff;
        adsorbEnable = true;// 默认是使用吸附功能
        mMax = 100;
        mMin = 0;
        mProgress = mMin;
        mSeekBarHeight = 12;
        mOrientation = HORIZONTAL;// 默认横向

    }

    /**
     * No invalidate here; the color shows on the next draw.
     */
    public void setAdSorbColor(int mAdSorbColor) {
        this.mAdSorbColor = mAdSorbColor;
    }

    public void setNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the view.
     */
    public void setListRange(List<Range> list) {
        listRange.clear();
        listRange.addAll(list);
    }

    public void addRange(Range range){
        synchronized (listRange){
            listRange.add(range);
        }
    }

    /**
     * Relayout is requested only when the value actually changes.
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation){
            mOrientation = orientation;
            requestLayout();
        }
    }

    /**
     * Sets both the configured and the active snapping flags.
     */
    public void setAdsorbEnable(boolean enable){
        adsorbEnable = enable;
        showAdsorbEnable = enable;
    }

    /**
     * 设置进度条的高度
     * @param height
     */
    public void setSeekBarHeight(int height){
        this.mSeekBarHeight = height;
        seekBarPaint.setStrokeWidth(height / 2);
    }

    public boolean isHasProgressColor() {
        return hasProgressColor;
    }

    /**
     * 进度条两边是否分别显示不同频色
     * @param hasProgressColor
     */
    public void setHasProgressColor(boolean hasProgressColor) {
        this.hasProgressColor = hasProgressColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbAndTrackPos(w, h);
    }

    /**
     * Computes the thumb's offset across the track axis so it is centered in the padded content
     * box. For a horizontal view with no padding, height 60, track 12 and thumb 40, the offset is
     * (60-40)/2 = 10. With thumb 8 it is (60-12)/2 + (12-8)/2 = 26, the same as (60-8)/2. The
     * local paddingTop first holds the content extent, then the offset. Nothing is positioned
     * without a thumb.
     */
    private void updateThumbAndTrackPos(int w, int h) {
        final Drawable thumb = mThumb;
        int paddingTop;
        if (mOrientation == HORIZONTAL){
            paddingTop = (h - getPaddingTop() - getPaddingBottom());
            final int trackHeight = Math.min(mSeekBarHeight, paddingTop);
            final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
            if (thumbHeight > trackHeight) {
                paddingTop = (paddingTop - thumbHeight) / 2;
                final int trackOffset = paddingTop + (thumbHeight - trackHeight) / 2;
            } else {
                paddingTop = (paddingTop - trackHeight) / 2 + (trackHeight - thumbHeight) / 2;
            }
        } else{
            paddingTop = (w - getPaddingLeft() - getPaddingRight());
            final int trackWidth = Math.min(mSeekBarHeight, paddingTop);
            final int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
            if (thumbWidth > trackWidth) {
                paddingTop = (paddingTop - thumbWidth) / 2;
                final int trackOffset = paddingTop + (thumbWidth - trackWidth) / 2;
            } else {
                paddingTop = (paddingTop - trackWidth) / 2 + (trackWidth - thumbWidth) / 2;
            }
        }
        if (thumb != null) {
            setThumbPos(thumb, getScale(), paddingTop);
        }
    }

    /**
     * 获取去除需要绘制控制视图薪资后的 有效长度
     * @return
     */
    private int getAvailableWidth() {
        // Length the thumb's leading edge can travel: the track-axis size minus padding minus the
        // thumb's size. A width of 300 with 10 padding on each side and a 40-pixel thumb gives
        // 240.
        int availableW = getWidth();
        availableW = availableW - getPaddingLeft() - getPaddingRight();
        if (mOrientation == VERTICAL){
            availableW = getHeight() - getPaddingTop() - getPaddingBottom();
            if (mThumb != null) availableW -= mThumb.getIntrinsicHeight();
        }else {
            if (mThumb != null) availableW -= mThumb.getIntrinsicWidth();
        }
        return availableW;
    }

    /**
     * The min is clamped to the max only after setMax has run. Because mMinInitialized is set just
     * before the test, a change reduces to minValue != mMin; it raises progress if needed and
     * notifies the listener. Example: with progress 5, setMin(10) sets progress to 10 and reports
     * it.
     */
    public synchronized void setMin(int minValue) {
        if (mMaxInitialized) {
            if (minValue > mMax) {
                minValue = mMax;
            }
        }
        mMinInitialized = true;
        if (mMinInitialized && minValue != mMin) {
            mMin = minValue;
            if (mProgress < mMin) {
                mProgress = mMin;
            }
            postInvalidate();
            refreshProgress(mProgress);
        } else {
            mMin = minValue;
        }
    }

    /**
     * Mirrors setMin: the max never drops below an already-set min, and progress above the new max
     * is lowered to it and reported.
     */
    public synchronized void setMax(int maxValue) {
        if (mMinInitialized) {
            if (maxValue < mMin) {
                maxValue = mMin;
            }
        }
        mMaxInitialized = true;
        if (mMaxInitialized && maxValue != mMax) {
            mMax = maxValue;
            if (mProgress > mMax) {
                mProgress = mMax;
            }
            postInvalidate();
            refreshProgress(mProgress);
        } else {
            mMax = maxValue;
        }
    }

    /**
     * Places the thumb along the axis at available * scale, rounded. For example, 240 * 0.5 + 0.5
     * gives 120. An offset of Integer.MIN_VALUE keeps the old cross-axis bounds. Bounds are
     * relative to the padded content, which drawThumb allows for by translating the canvas.
     */
    private void setThumbPos(Drawable drawable, float scale, int offset) {
        int available = getAvailableWidth();
        final int thumbWidth = drawable.getIntrinsicWidth();
        final int thumbHeight = drawable.getIntrinsicHeight();
        int left = (int) ((float) available * scale + 0.5f);
        if (mOrientation == HORIZONTAL){
            int bottom;
            if (offset == Integer.MIN_VALUE) {
                final Rect oldBounds = drawable.getBounds();
                offset = oldBounds.top;
                bottom = oldBounds.bottom;
            } else {
                bottom = offset + thumbHeight;
            }
            final int right = left + thumbWidth;
            drawable.setBounds(left, offset, right, bottom);
        }else {
            int right;
            int top;
            if (offset == Integer.MIN_VALUE) {
                final Rect oldBounds = drawable.getBounds();
                top = oldBounds.left;
                right = oldBounds.right;
            } else {
                right = offset + thumbHeight;
                top = offset;
            }
            final int bottom = left + thumbHeight;
            drawable.setBounds(top, left, right, bottom);
        }
    }

    /**
     * Moves the thumb along the axis to match the current progress. It keeps the cross-axis bounds
     * set by updateThumbAndTrackPos.
     */
    private void checkThumbPos() {
        if (mThumb != null){
            Drawable drawable = mThumb;
            int left = getShouldThumbLeft();
            if (mOrientation == HORIZONTAL){
                int right = left + drawable.getIntrinsicWidth();;
                drawable.setBounds(left,drawable.getBounds().top,right,drawable.getBounds().bottom);
            }else {
                int bottom = left + drawable.getIntrinsicHeight();
                drawable.setBounds(drawable.getBounds().left,left,drawable.getBounds().right,bottom);
            }
        }
    }

    /**
     * 获取当前的绘制区域的长度 * 可绘制的 控制视图的百分比。
     * @return
     */
    private float getScale() {
        int min = getMin();
        int max = getMax();
        int range = max - min;
        return range > 0 ? (float) (getProgress() - min) / range : 0.0f;
    }

    /**
     * Pixel offset of the thumb's leading edge: 0.25 * 240 + 0.5 truncates to 60.
     */
    private int getShouldThumbLeft() {
        float scale = getScale();
        return (int) (scale * (float) getAvailableWidth() + 0.5f);
    }

    public synchronized int getMin() {
        return mMin;
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public Drawable getThumb() {
        return mThumb;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Replacing a thumb detaches the old one's callback and requests layout only if the intrinsic
     * size differs. mutate() keeps state changes from being shared with other users of the same
     * drawable. Positions are recomputed here only when a previous thumb existed; a first thumb is
     * placed by onSizeChanged.
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate;
        if (mThumb != null && thumb != mThumb) {
            mThumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }

        if (thumb != null) {
            if (mOrientation == HORIZONTAL){
                mThumbOffset = thumb.getIntrinsicWidth() / 2;
            }else {
                mThumbOffset = thumb.getIntrinsicHeight() / 2;
            }
            // mThumb still refers to the old thumb at this point, because the assignment comes
            // after.
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth()
                    || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }

        mThumb = thumb;
        if (mThumb != null) {
            mThumb = mThumb.mutate();
        }

        invalidate();

        if (needUpdate) {
            updateThumbAndTrackPos(getWidth(), getHeight());

            // Gives the new thumb the view's current drawable state.
            if (thumb != null && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    /**
     * Consumes every event while enabled. Copying adsorbEnable into the active flag on each event
     * restores snapping that setSaveAdsorbState or hiding may have cleared.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 根据设置可以禁用进度条的事件响应
        if (touchEnabled && isEnabled()) {
            setShowAdsorbEnable(adsorbEnable);
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    // The check is true when the touch lies within the thumb's bounds; that press
                    // waits for the slop. A press elsewhere starts dragging at once and jumps
                    // progress to the touch point.
                    if (!isInScrollingContainer(event)) {
                        startDrag(event);
                    } else {
                        mTouchDownX = event.getX();
                        mTouchDownY = event.getY();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    } else {
                        if (mOrientation == HORIZONTAL){
                            final float x = event.getX();
                            // Only movement along the track axis counts toward the slop.
                            if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                                startDrag(event);
                            }
                        }else {
                            final float y = event.getY();
                            if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                                startDrag(event);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    if (mIsDragging) {
                        endDrag();
                        setPressed(false);
                    }
                    invalidate();
                    break;
                // A tap without a drag still runs begin, track and end, so the listener sees a
                // full tracking cycle and progress moves to the tap point.
                case MotionEvent.ACTION_UP:
                    if (mIsDragging){
                        trackTouchEvent(event);
                        endDrag();
                        setPressed(false);
                    }else {
                        beginDrag();
                        trackTouchEvent(event);
                        endDrag();
                    }
                    invalidate();
                    break;
            }
            return true;
        }
        return false;
    }

    private boolean isInScrollingContainer(MotionEvent event) {
        if (mThumb == null){
            return false;
        }
        return mThumb.getBounds().contains((int)event.getX(), (int)event.getY());
    }

    /**
     * Sets pressed state, redraws the thumb area, notifies the start, applies the first position,
     * and then claims the gesture. The parent is asked not to intercept so a scrolling container
     * does not take later moves.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);
        if (mThumb != null) {
            invalidate(mThumb.getBounds());
        }
        beginDrag();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void attemptClaimDrag() {
        if (getParent() != null){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Converts a touch coordinate to progress. Touches outside the padded area pin the scale to 0
     * or 1. Inside it, padding and half the thumb are subtracted so the touch sits at the thumb's
     * center. With padding 10, offset 20 and available 240, x=150 gives (150-30)/240 = 0.5, which
     * is progress 50 of 0..100. x=15 gives a negative scale, progress -6, which updateProgress
     * clamps to 0.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int width = getWidth();
        final int height = getHeight();
        final int available = getAvailableWidth();
        int progress = 0;
        float scale;
        float progressBase;
        if (mOrientation == HORIZONTAL){
            progressBase = mMin;
            if (x < getPaddingLeft()) {
                scale = 0.0f;
            } else if (x > width - getPaddingRight()) {
                scale = 1.0f;
            } else {
                scale = (float)(x - getPaddingLeft() - mThumbOffset) / (float)available;
            }
        }else {
            progressBase = mMin;
            if (y < getPaddingTop()) {
                scale = 0.0f;
            } else if (y > height - getPaddingBottom()) {
                scale = 1.0f;
            } else {
                scale = (float)(y - getPaddingTop() - mThumbOffset) / (float)(available);
            }
        }
        float progressFloat = scale * (getMax() - getMin()) + progressBase;
        progress = Math.round(progressFloat);
        updateProgress(progress, x, y,true);
    }

    /**
     * The update runs later on the UI thread as a non-touch change, so getProgress called right
     * after this returns the old value.
     */
    public synchronized void setProgress(int progress) {
        mProgressFromUser = progress;
        post(new Runnable() {
            @Override
            public void run() {
                updateProgress(progress, 0, 0, false);
                Log.e("ggg","setprogress=" + progress + ",fff" + getAvailableWidth());
            }
        });
    }

    /**
     * Clamps, then acts only when the value differs from the stored one. It stores the value,
     * applies snapping, notifies, and returns true. With Range(50, 45, 55) and input 48,
     * resolveProgress sets 50 and notifies, then the listener is called again with 50.
     */
    synchronized boolean updateProgress(int progress, int x, int y, boolean fromScroll) {
        mFromScroll = fromScroll;
        progress = progress < mMin ? mMin:(progress>mMax ? mMax:progress);
        Log.e("SeekBarView", "progress = " + progress + ",mProgress=" + mProgress + ",x=" + x );
        boolean cangeState = false;
        if (progress != mProgress) {
            mProgress = progress;
            resolveProgress();
            Log.e("SeekBarView", "distance = " + getDistant(progress));
            refreshProgress(mProgress,getDistant(mProgress));
            cangeState = true;
        }
        return cangeState;
    }

    private void refreshProgress(int progress){
        refreshProgress(progress,getDistant(progress));
    }
    /**
     * The listener hears of the change before the view is invalidated.
     */
    private void refreshProgress(int progress,int distant) {
        if (mOnSeekBarChangeListener != null){
            mOnSeekBarChangeListener.onProgressChanged(this,progress,distant);
        }
        invalidate();
    }

    /**
     * 获取相对于左边的距离
     * @param progress
     * @return
     */
    private int getDistant(int progress) {
        if (mOrientation == HORIZONTAL){
            if (progress == getMin()){
                return getPaddingLeft() + mThumbOffset;
            }else if(progress == getMax()){
                return getWidth() - getPaddingRight() - mThumbOffset;
            }else {
                return (int) (((float)(progress - getMin()) / (float)(getMax() - getMin())) * getAvailableWidth() + mThumbOffset + getPaddingLeft());
            }
        }else {
            if (progress == getMin()){
                return getPaddingTop() + mThumbOffset;
            }else if(progress == getMax()){
                return getHeight() - getPaddingBottom() - mThumbOffset;
            }else {
                return (int) (((float)(progress - getMin()) / (float)(getMax() - getMin())) * getAvailableWidth() + mThumbOffset + getPaddingTop());
            }
        }
    }

    /**
     * 处理吸附逻辑
     */
    private void resolveProgress() {
        if (!isShowAdsorbEnable()){
            return;
        }
        Range range = getRange();
        if (range != null) {
            mProgress = range.target;
            refreshProgress(mProgress);
        }
    }

    /**
     * Returns the first range, in list order, whose open interval contains the progress. With
     * start 45 and end 55, only 46 to 54 match.
     */
    private Range getRange() {
        if (!isShowAdsorbEnable()){
            return null;
        }
        synchronized (listRange){
            if (listRange != null && !listRange.isEmpty()){
                for (Range range : listRange) {
                    if (mProgress > range.start && mProgress < range.end){
                        return range;
                    }
                }
            }
        }
        return null;
    }

    /**
     * postInvalidate redraws so the track color follows the new flag.
     */
    private void setShowAdsorbEnable(boolean show){
        showAdsorbEnable = show;
        postInvalidate();
    }

    public boolean isShowAdsorbEnable() {
        return showAdsorbEnable;
    }

    public boolean isInAdsorbRange(){
        return getRange() != null;
    }

    /**
     * Progress strictly between start and end snaps to target.
     */
    public static class Range{
        int target;
        int start;
        int end;

        public Range(int target,int start,int end){
            this.target = target;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * beginDrag and endDrag bracket each drag or tap with the listener's start and stop callbacks.
     */
    void beginDrag(){
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null){
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }
    void endDrag(){
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null){
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }


    /**
     * The track axis takes the whole offered size, but at least the thumb plus padding. The cross
     * axis depends on the mode of its own spec: AT_MOST uses the larger of the thumb and the track
     * thickness, without padding; UNSPECIFIED also considers the offered size and adds padding;
     * EXACTLY uses the given size. A horizontal view offered AT_MOST 200 tall, with a 40-pixel
     * thumb and a 12-pixel track, measures 40 tall.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minW = 0;
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        int minH = 0;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        if (mOrientation == HORIZONTAL){
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int availableW = widthSize - hPadding;
            availableW = Math.max(thumbWidth, availableW);
            minW = minW + availableW + getPaddingLeft() + getPaddingRight();
            int widthMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (widthMode){
                case MeasureSpec.AT_MOST:
                    minH = Math.max(thumbHeight, mSeekBarHeight);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    minH = Math.max(Math.max(thumbHeight, MeasureSpec.getSize(heightMeasureSpec) - vPadding), mSeekBarHeight);
                    minH = minH + getPaddingTop() + getPaddingBottom();
                    break;
                case MeasureSpec.EXACTLY:
                    minH = MeasureSpec.getSize(heightMeasureSpec);
                    break;
            }
        }else{
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int availableH = heightSize - vPadding;
            availableH = Math.max(thumbHeight, availableH);
            minH = minH + availableH + vPadding;
            int heightMode = MeasureSpec.getMode(widthMeasureSpec);
            switch (heightMode){
                case MeasureSpec.AT_MOST:
                    minW = Math.max(thumbWidth, mSeekBarHeight);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    minW = Math.max(Math.max(thumbWidth, MeasureSpec.getSize(widthMeasureSpec) - hPadding), mSeekBarHeight);
                    minW = minW + hPadding;
                    break;
                case MeasureSpec.EXACTLY:
                    minW = MeasureSpec.getSize(widthMeasureSpec);
                    break;
            }
        }
        // resolveSizeAndState fits the wanted size to each spec.
        int resoveSizeW = resolveSizeAndState(minW,widthMeasureSpec,0);
        int resoveSizeH = resolveSizeAndState(minH,heightMeasureSpec,0);
        setMeasuredDimension(resoveSizeW,resoveSizeH);
        Log.e("ggg","onMeasure");
    }

    /**
     * Order matters: the color is chosen first, and the left track is drawn before the thumb so
     * the thumb covers its end. The right track is drawn last.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        resetPaintColor();
        drawLeftSeek(canvas);
        drawThumb(canvas);
        drawRightSeek(canvas);
    }

    /**
     * In a range, the thumb's second child and the adsorb color are used; otherwise the first
     * child and the normal color.
     */
    private void resetPaintColor() {
        if (getRange() != null) {
            setThumbState(true);
            seekBarPaint.setColor(mAdSorbColor);
        } else {
            setThumbState(false);
            seekBarPaint.setColor(mNormalColor);
        }
    }

    /**
     * Runs from the thumb's trailing edge to the far end, inset by half a thumb. Example: padding
     * 10, thumb left 120, offset 20 gives 170 to 270. It is skipped when there is no room.
     */
    private void drawRightSeek(Canvas canvas) {
        if (isHasProgressColor()){
            seekBarPaint.setColor(mNormalColor);
        }
        final int count = canvas.save();
        if (mOrientation == HORIZONTAL){
            if (getWidth() - getPaddingRight() - mThumbOffset > getPaddingLeft() + getShouldThumbLeft() + mThumbOffset * 2){
                canvas.drawLine(getPaddingLeft() + getShouldThumbLeft() + mThumbOffset * 2, getHeight() / 2, getWidth() - getPaddingRight() - mThumbOffset, getHeight() / 2, seekBarPaint);
            }
        }else{
            if (getHeight() - getPaddingBottom() - mThumbOffset > getPaddingTop() + getShouldThumbLeft() + mThumbOffset * 2){
                canvas.drawLine(getWidth() / 2, getPaddingTop() + getShouldThumbLeft() + mThumbOffset * 2, getWidth() / 2, getHeight() - getPaddingBottom() - mThumbOffset, seekBarPaint);
            }
        }
        canvas.restoreToCount(count);
    }

    /**
     * Runs from the inset start to the thumb's leading edge: left 120 with padding 10 and offset
     * 20 gives 30 to 130. It is skipped while the thumb's left is at most half a thumb.
     */
    private void drawLeftSeek(Canvas canvas) {
        if (isHasProgressColor()){
            seekBarPaint.setColor(mAdSorbColor);
        }
        final int count = canvas.save();
        int leftLeangth = getShouldThumbLeft();
        if (leftLeangth > mThumbOffset) {
            if (mOrientation == HORIZONTAL){
                canvas.drawLine(getPaddingLeft() + mThumbOffset, getHeight() / 2, getPaddingLeft() + getShouldThumbLeft(), getHeight() / 2, seekBarPaint);
            }else {
                canvas.drawLine(getWidth() / 2, getPaddingTop() + mThumbOffset, getWidth() / 2, getPaddingTop() + getShouldThumbLeft(), seekBarPaint);
            }
        }
        canvas.restoreToCount(count);
    }

    /**
     * For a StateListDrawable, the child currently selected is what gets drawn.
     */
    public Drawable getStateThumb() {
        if (mThumb != null && mThumb instanceof StateListDrawable){
            return ((StateListDrawable) mThumb).getCurrent();
        }
        return mThumb;
    }

    /**
     * Selects a child by index: 1 in a snap range, 0 otherwise.
     */
    public void setThumbState(boolean isSelected){
        if (mThumb != null && mThumb instanceof StateListDrawable){
            ((StateListDrawable) mThumb).selectDrawable(isSelected ? 1 : 0);
        }
    }

    public int getCurrentLeftDistance(){
        return getDistant(mProgress);
    }

    /**
     * true restores the active flag from adsorbEnable; false turns snapping off until the next
     * touch event.
     */
    public void setSaveAdsorbState(boolean state){
        mSaveAdsorbState = state;
        setShowAdsorbEnable(state ? adsorbEnable : false);
    }

    /**
     * On GONE, applies the same rule as setSaveAdsorbState.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE){
            setShowAdsorbEnable(mSaveAdsorbState ? adsorbEnable : false);
        }
    }
    /**
     * The position is refreshed from progress first. The canvas is then shifted by padding because
     * the thumb bounds are relative to the content area.
     */
    void drawThumb(Canvas canvas){
        checkThumbPos();
        if (getStateThumb() != null){
            int count = canvas.save();
            if (mOrientation == HORIZONTAL){
                canvas.translate(getPaddingLeft(),getPaddingTop());
            }else {
                canvas.translate(getPaddingLeft(),getPaddingTop());
            }
            getStateThumb().draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * position is getDistant's pixel value for the reported progress.
     */
    public interface OnSeekBarChangeListener{
        void onProgressChanged(SeekBarView seekBarView,int progress,int position);
        void onStartTrackingTouch(SeekBarView seekBarView);
        void onStopTrackingTouch(SeekBarView seekBarView);
    }
}
