/*
 * Adds nothing beyond FrameLayout's two constructors. Giving the backdrop its own type lets
 * layouts and code refer to it by class.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The backdrop behind the video; the screens darken or clear it with setBackgroundColor. */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
