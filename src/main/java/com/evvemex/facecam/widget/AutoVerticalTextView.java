/*
 * A TextSwitcher whose factory builds two white, centred 30sp text views that it alternates
 * between. next() installs slide animations, so that later text changes move the old text up and
 * out while the new text rises into place.
 */
package com.evvemex.facecam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A text that changes by rolling up: after {@link #next()} the next setText slides the old text
 * out at the top and the new one in from the bottom.
 */
public class AutoVerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final long DURATION = 300;

    public AutoVerticalTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory has to be set before any text is shown, because the TextSwitcher needs its
        // two child views.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv.setTextColor(0xffffffff);
        return tv;
    }

    /** The next text change rolls up. */
    public void next() {
        // Y values are fractions of the view's own height: the new text starts one height below
        // and ends in place, while the old text moves one height up.
        setInAnimation(roll(1f, 0f));
        // The animations stay installed, so every later change rolls as well until they are
        // replaced.
        setOutAnimation(roll(0f, -1f));
    }

    private static Animation roll(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(DURATION);
        return a;
    }
}
