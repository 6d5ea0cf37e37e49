/*
 * A TextView that adds only a shortcut for setting its line spacing as a multiplier.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.widget.TextView;

/** The text view whose paint StrokeTextDisplay draws the outline of its text with. */
public class StrokeTextView extends TextView {
    public StrokeTextView(Context context) {
        super(context);
    }

    /** The line spacing, as a multiple of the font's line height. */
    public void setSpacing(float multiplier) {
        setLineSpacing(0f, multiplier);
    }
}
