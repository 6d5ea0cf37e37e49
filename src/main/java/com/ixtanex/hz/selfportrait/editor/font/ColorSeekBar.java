/*
 * A seek bar that picks one colour from a fixed palette. Each step of the bar is a palette index.
 * getColor and getThumbDrawable turn an index into the colour and its arrow thumb.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.melmemex.faceeditor.R;

public class ColorSeekBar extends AppCompatSeekBar {
	
	/**
	 * The two arrays are indexed together, so mThumbs[i] is the thumb shown for mColors[i], and
	 * both must keep the same length.
	 */
	private final String[] mColors = {
			"#ffffff",
			"#cccccc",
			"#808080",
			"#404040",
			"#362f2d",
			"#000000",
			"#be8145",
			"#800000",
			"#cc0000",
			"#ff0000",
			"#ff5500",
			"#ff8000",
			"#ffbf00",
			"#a8e000",
			"#6cbf00",
			"#008c00",
			"#80d4ff",
			"#0095ff",
			"#0066cc",
			"#001a66",
			"#3c0066",
			"#75008c",
			"#ff338f",
			"#ffbfd4",
	};
	
	private final int[] mThumbs = {
			R.drawable.arrow1,
			R.drawable.arrow2,
			R.drawable.arrow3,
			R.drawable.arrow4,
			R.drawable.arrow5,
			R.drawable.arrow6,
			R.drawable.arrow7,
			R.drawable.arrow8,
			R.drawable.arrow9,
			R.drawable.arrow10,
			R.drawable.arrow11,
			R.drawable.arrow12,
			R.drawable.arrow13,
			R.drawable.arrow14,
			R.drawable.arrow15,
			R.drawable.arrow16,
			R.drawable.arrow17,
			R.drawable.arrow18,
			R.drawable.arrow19,
			R.drawable.arrow20,
			R.drawable.arrow21,
			R.drawable.arrow22,
			R.drawable.arrow23,
			R.drawable.arrow24,
	};

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With 24 colours the max is 23, so every progress value from 0 to 23 is a valid index
		// into both arrays.
		setMax(mColors.length - 1);
		// The thumb for the first colour is set at start, since progress begins at 0.
		setThumb(getThumbDrawable(context, 0));
	}
	
	public int getColor(int i){
		// The index is not range-checked, so callers pass progress values between 0 and the max.
		return Color.parseColor(mColors[i]);
	}
	
	public Drawable getThumbDrawable(Context context, int i){
		return context.getResources().getDrawable(mThumbs[i]);
	}
}
