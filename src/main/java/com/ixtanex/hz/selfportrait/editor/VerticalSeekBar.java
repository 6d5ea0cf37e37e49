/*
 * Behaves exactly as a SeekBar: both constructors pass straight through, and onStopTouch only
 * declares the callback an owner implements.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A seek bar whose owner is told when the user lets it go. */
public class VerticalSeekBar extends SeekBar {

    public interface onStopTouch {
        void onStopListeren();
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
