/*
 * Launch animation view that inflates a logo with two decorative images. startAnim fades out the
 * large image at once. After 500 ms it moves, shrinks and spins the logo while fading in the small
 * image. The delayed part needs the view's measured height, so if startAnim runs before
 * measurement, the Runnable is parked in mAnimRunnable and onMeasure posts it once.
 */
package com.evvemex.facecam;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.util.DensityUtil;

public class LaunchAnimView extends RelativeLayout {

    private final ImageView mLogo;
    private final ImageView mSweetLarge;
    private final ImageView mSweetSmall;
    private Handler mHandler = new Handler();
    private Runnable mAnimRunnable;

    public LaunchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, com.melmemex.common.R.layout.launch_anim_view, this);
        mLogo = (ImageView) findViewById(com.melmemex.common.R.id.iv_logo);
        mSweetLarge = (ImageView) findViewById(com.melmemex.common.R.id.iv_sweet_large);
        mSweetSmall = (ImageView) findViewById(com.melmemex.common.R.id.iv_sweet_small);
        // Kept hidden until the logo animation is nearly done.
        mSweetSmall.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clearing the field after posting keeps repeated measure passes from posting the
        // animation again.
        if (mAnimRunnable != null) {
            mHandler.postDelayed(mAnimRunnable, 500);
            mAnimRunnable = null;
        }
    }

    public void startAnim() {
        mAnimRunnable = new Runnable() {
            @Override
            public void run() {

                // The logo is moved down by the view height minus 250 dp. For a 1920 px tall view
                // at density 3, that is 1920 - 750 = 1170 px.
                int offsetY = getMeasuredHeight() - DensityUtil.dip2px(getContext(), 250);

                PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationX", 0f, -DensityUtil.dip2px(getContext(), 60));
                PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationY", 0f, offsetY);
                // The logo shrinks to 250/425, about 0.59 of its size. The rotation of 1080
                // degrees gives three full turns, all within 500 ms.
                PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("scaleX", 1f, 250f / 425f);
                PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("scaleY", 1f, 250f / 425f);
                PropertyValuesHolder p5 = PropertyValuesHolder.ofFloat("rotation", 0f, 1080f);

                ObjectAnimator.ofPropertyValuesHolder(mLogo, p1, p2, p3, p4, p5)
                        .setDuration(500)
                        .start();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSweetSmall.setVisibility(View.VISIBLE);
                        PropertyValuesHolder p = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                        ObjectAnimator.ofPropertyValuesHolder(mSweetSmall, p).setDuration(200).start();
                    }
                }, 500 - 200);
            }
        };

        PropertyValuesHolder p = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mSweetLarge, p);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden once the fade ends, so the large image no longer draws.
                mSweetLarge.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(500).start();

        // A measured height of 0 means layout has not run yet. In that case the Runnable is left
        // for onMeasure to post.
        if (getMeasuredHeight() != 0) {
            mHandler.postDelayed(mAnimRunnable, 500);
            mAnimRunnable = null;
        }

    }

}
