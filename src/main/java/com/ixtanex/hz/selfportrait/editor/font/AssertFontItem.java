/*
 * A font bundled in the app assets, built from the folder's typeface file. Its path is relative to
 * the assets root, and its thumbnail is given as an android_asset URL.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class AssertFontItem implements FontItem {

	protected Typeface typeface;
	protected String fontName;
	protected boolean tagNew = false;

	public AssertFontItem(Context context,String path,String name) {
		// The path passed in is the asset folder, such as font/name, and the TTF file name is
		// appended to it.
		this.typeface = Typeface.createFromAsset(context.getAssets(), path + "/"
				+ FontFactory.TTF);
		this.fontName = name;
	}

	@Override
	public Typeface getTypeface() {
		return typeface;
	}

	@Override
	public boolean isTagNew() {
		return tagNew;
	}

	@Override
	public String getPath() {
		return FontFactory.PATH + File.separator+ fontName;
	}

	@Override
	public String getName() {
		return fontName;
	}

	@Override
	public String getThumb() {
		return "file:///android_asset/" + getPath() + File.separator
				+ FontFactory.THUMB;
	}

	public void setTagNew(boolean tagNew) {
		this.tagNew = tagNew;
	}

	@Override
	public String toString() {
		return fontName;
	}

	@Override
	public boolean equals(Object obj) {
		// This matches any object whose toString equals the font name, including a plain String or
		// another font item.
		if(TextUtils.isEmpty(fontName))
			return false;
		return fontName.equals(obj.toString());
	}
}
