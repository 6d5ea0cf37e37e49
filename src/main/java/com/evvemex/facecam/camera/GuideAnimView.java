/*
 * Plays a 600 ms scale from full size to one and a half times, centred on the view, and calls the
 * listener's onEndAnim when it ends. The listener is optional.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The first-start guide's closing animation: the view grows out and tells its listener when it
 * is done.
 */
public class GuideAnimView extends ImageView {

    public interface GuideAnimListeren {
        void onEndAnim();
    }

    private static final long DURATION = 600;

    private GuideAnimListeren mListeren;

    public GuideAnimView(Context context) {
        super(context);
    }

    public GuideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimListeren(GuideAnimListeren listeren) {
        mListeren = listeren;
    }

    public void start() {
        // Pivots of 0.5 relative to the view keep the growth centred. Without fillAfter the view
        // returns to its normal size once the animation ends.
        ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is read when the animation ends, so one set or cleared while it
                // runs is the one that counts.
                if (mListeren != null) {
                    mListeren.onEndAnim();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }
}
