/*
 * A font that was downloaded to storage. It is loaded from the TTF file inside its folder, and its
 * thumbnail is a plain file path in that same folder.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class DownloadedFontItem implements FontItem{

	private Typeface mTypeface;
	private boolean mTagNew = false;
	private String mPath = null;
	private String mFontName;
	public DownloadedFontItem(Context context,String path,String name) {
		// mPath is the absolute folder. FontFactory.isDownloadedItem tells this item apart by
		// checking the path's prefix.
		this.mPath = path;
		this.mTypeface = Typeface.createFromFile(path + File.separator
				+ FontFactory.TTF);
		this.mFontName = name;
	}

	@Override
	public Typeface getTypeface() {
		return mTypeface;
	}

	@Override
	public boolean isTagNew() {
		return mTagNew;
	}

	@Override
	public String getPath() {
		return this.mPath;
	}

	@Override
	public String getName() {
		return mFontName;
	}

	@Override
	public String getThumb() {
		// No URL scheme is added here, unlike the asset variant.
		return getPath() + File.separator+ FontFactory.THUMB;
	}

	public void setTagNew(boolean tagNew) {
		this.mTagNew = tagNew;
	}
	@Override
	public String toString() {
		return mFontName;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality goes by name only, so a downloaded font and an asset font with the same name
		// count as equal.
		if(TextUtils.isEmpty(mFontName))
			return false;
		return mFontName.equals(obj.toString());
	}
}
