/*
 * Compound view that plays a limited drop animation of a tip image hanging on a line whenever it
 * becomes visible. initControls inflates the layout and caches the image, the line and the default
 * top margin. onVisibilityChanged starts or stops the animator. startAnimator chains a drop
 * animator into a return animator; both move the image's top margin and stretch the line with it.
 * The animator that is currently running is kept in the image's tag, so stopAnimator can cancel
 * it. mCount is bumped when a chain completes or when a running animator is cancelled, which
 * limits playback to MAX_COUNT; cancelling also restores the resting layout through reset.
 */
package com.evvemex.facecam.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.R;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ScreenSizeUtil;

public class ValentineDropLineView extends RelativeLayout {

    /**
     * Number of plays allowed for the life of this view; once mCount reaches it, startAnimator
     * does nothing.
     */
    private static final int MAX_COUNT = 1;

    ImageView mIvTips = null;

    private View mViewWhiteLine = null;
    private int mDefaultMarginTop = 0;
    /**
     * Guards against starting a second chain while one is running.
     */
    boolean mRunning = false;
    int mCount = 0;

    public ValentineDropLineView(Context context) {
        super(context);
        initControls();
    }

    public ValentineDropLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValentineDropLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    private void initControls() {
        inflate(getContext(), R.layout.layout_valetinedroplineview, this);

        mIvTips = (ImageView) findViewById(R.id.iv_tips);
        mViewWhiteLine = findViewById(R.id.view_line);
        // Resting top margin of the image: the start and end point of the animation, and the value
        // that reset restores.
        mDefaultMarginTop = (int) getResources().getDimension(R.dimen.dimen_camerapage_valentineentry_topmargin);
    }

    /**
     * Clicks are routed to the tip image only; this view itself gets no listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        if (mIvTips != null) {
            mIvTips.setOnClickListener(listener);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Checks this view's own visibility rather than the reported one, so a change on an
        // ancestor just re-applies the current state.
        if (getVisibility() == View.VISIBLE) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }

    private void stopAnimator() {
        if (CommonUtil.DEBUG) {
            Log.e("dbgtag", "valentine camerapage stopAnimator");
        }
        mRunning = false;
        if (mIvTips != null) {
            // The tag holds whichever animator of the chain is current; only a running or started
            // one is cancelled and counted as a play.
            Object object = mIvTips.getTag();
            if (object != null && object instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) object;
                if (valueAnimator.isRunning() || valueAnimator.isStarted()) {
                    mCount++;
                    valueAnimator.cancel();
                }
                mIvTips.setTag(null);
            }
        }
    }

    private void startAnimator() {
        if (CommonUtil.DEBUG) {
            Log.e("dbgtag", "valentine camerapage startAnimator");
        }
        // Starts only if plays remain, nothing is running and the tip image was found.
        if (mCount < MAX_COUNT && !mRunning && mIvTips != null) {
            mRunning = true;

            final int offset = DensityUtil.dip2px(getContext(), 40f);

            // Example: on a 1080 px wide screen totalMarginTop is 540. The margin then goes from
            // the default d to d + 540 and back, and the line height goes from d + offset to d +
            // 540 + offset, where offset is 40 dp in px.
            int totalMarginTop = (int) (ScreenSizeUtil.getScreenWidth() * 0.5f);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mDefaultMarginTop, mDefaultMarginTop + totalMarginTop);
            valueAnimator.setDuration(1300);

            final ValueAnimator valueAnimator2 = ValueAnimator.ofInt(totalMarginTop + mDefaultMarginTop, mDefaultMarginTop);
            valueAnimator2.setDuration(1300);

            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Layout changes are applied only on the main thread; updates arriving on
                    // another looper are dropped.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        int value = (Integer) animation.getAnimatedValue();

                        ViewGroup.LayoutParams param = mViewWhiteLine.getLayoutParams();
                        param.height = value + offset;
                        mViewWhiteLine.setLayoutParams(param);

                        RelativeLayout.LayoutParams param1 = (LayoutParams) mIvTips.getLayoutParams();
                        param1.topMargin = value;
                        mIvTips.setLayoutParams(param1);
                    }
                }
            };
            valueAnimator.addUpdateListener(updateListener);
            valueAnimator2.addUpdateListener(updateListener);

            // the line drops down first, then springs back up
            valueAnimator.addListener(new ValentineAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The tag is moved to the second animator before it starts, so stopAnimator
                    // can still cancel the chain.
                    mIvTips.setTag(valueAnimator2);
                    valueAnimator2.start();
                }
            });

            valueAnimator2.addListener(new ValentineAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A full drop and return counts as one play.
                    mRunning = false;
                    mCount++;
                }
            });

            // The drop first pulls back, then overshoots its target before settling; the return
            // first pulls the other way before moving up.
            valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            valueAnimator2.setInterpolator(new AnticipateInterpolator());

            mIvTips.setTag(valueAnimator);
            // The 300 ms delay applies only to the drop, so one full play takes about 2.9 s.
            valueAnimator.setStartDelay(300);
            valueAnimator.start();
        }
    }

    /**
     * Restores the resting line height from resources and puts the image back at the default
     * margin.
     */
    private void reset() {
        ViewGroup.LayoutParams param = mViewWhiteLine.getLayoutParams();
        param.height = (int) getResources().getDimension(R.dimen.dimen_camerapage_valentineentry_line_height);
        mViewWhiteLine.setLayoutParams(param);

        RelativeLayout.LayoutParams param1 = (LayoutParams) mIvTips.getLayoutParams();
        param1.topMargin = mDefaultMarginTop;
        mIvTips.setLayoutParams(param1);
    }

    /**
     * Base listener whose cancel handler puts the layout back in its resting position; the two
     * chain listeners override only onAnimationEnd.
     */
    class ValentineAnimatorListener implements Animator.AnimatorListener {
        public ValentineAnimatorListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            reset();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
