/*
 * Returns collage layouts for a cell count from a single category rooted at collage, which is
 * created on first use and shared by all callers.
 */
package com.cydelor.assets;

import android.content.Context;

import java.util.List;

public class TemplateCollageFactory {
	private static TemplateCollageCategory sCate = null;

	public static List<TemplateCollage> getTemplateCollages(Context context,
			int cellCount) {
		if (sCate == null) {
			sCate = new TemplateCollageCategory(context, "collage");
		}
		return sCate.getCollageList(cellCount);
	}
}
