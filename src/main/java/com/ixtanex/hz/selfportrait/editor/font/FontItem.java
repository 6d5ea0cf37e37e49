/*
 * The font data shown in the picker: typeface, paths and tag.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.graphics.Typeface;

public interface FontItem {
	
	Typeface getTypeface();
	
	boolean isTagNew();
	
	String getPath();
	
	String getThumb();
	
	String getName();
}
