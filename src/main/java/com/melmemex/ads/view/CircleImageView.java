/*
 * Adds nothing to CircularImageView; its two constructors let it be built from code or inflated
 * from layout XML.
 */
package com.melmemex.ads.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvivia.tva.custom_widgets.CircularImageView;

/** An image cut to a circle (the camera screen's round buttons). */
public class CircleImageView extends CircularImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
