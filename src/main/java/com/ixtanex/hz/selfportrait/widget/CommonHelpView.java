/*
 * A FrameLayout with no behaviour of its own; its two constructors let it be built from code or
 * inflated from layout XML.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The help overlay a face tool may show over its panel. */
public class CommonHelpView extends FrameLayout {

    public CommonHelpView(Context context) {
        super(context);
    }

    public CommonHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
