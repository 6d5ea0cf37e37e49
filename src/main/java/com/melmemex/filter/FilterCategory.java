/*
 * Lists filters lazily. getFilters works out once which sub folders of mRoot hold a thumb.webp,
 * sorts their names and builds one Filter per folder. Each Filter is named with its folder name
 * and the category, which is the last path segment of mRoot. A leading slash reads the file system
 * and anything else the asset manager, and the result is cached in mFilters for later calls.
 */
package com.melmemex.filter;

import android.content.Context;

import com.melmemex.template.Template;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A folder of filters, in assets (e.g. "filters/default") or on disk (an absolute path): each
 * sub folder with a thumbnail is one Filter, listed in name order.
 */
public class FilterCategory extends Template {

	/** A folder is a filter of the list when it has a thumbnail to show there. */
	private static final String THUMB = "thumb.webp";

	/**
	 * Stays null until a listing finds at least one filter, so an empty or missing folder is
	 * listed again on every call.
	 */
	private ArrayList<Filter> mFilters = null;

	public FilterCategory(Context context, String path) {
		super(context, path);
	}

	/** The filters of this category, read once; null when the folder is missing or empty. */
	public ArrayList<Filter> getFilters() {
		if (mFilters == null && mRoot != null) {
			String[] names = listFolders();
			if (names != null && names.length > 0) {
				Arrays.sort(names);
				// For example, "filters/default" gives category "default"; a root with no slash
				// gives the whole root.
				String category = mRoot.substring(mRoot.lastIndexOf('/') + 1);
				mFilters = new ArrayList<>(names.length);
				for (String name : names) {
					Filter filter = new Filter(context, mRoot + "/" + name);
					filter.setName(name, category);
					mFilters.add(filter);
				}
			}
		}
		return mFilters;
	}

	private String[] listFolders() {
		if (mRoot.startsWith("/")) {
			File[] files = new File(mRoot).listFiles();
			// listFiles returns null when the path is not a readable directory.
			if (files == null) {
				return null;
			}
			ArrayList<String> names = new ArrayList<>();
			for (File file : files) {
				if (new File(file, THUMB).isFile()) {
					names.add(file.getName());
				}
			}
			return names.toArray(new String[0]);
		}
		try {
			String[] children = context.getAssets().list(mRoot);
			if (children == null) {
				return null;
			}
			ArrayList<String> names = new ArrayList<>();
			for (String child : children) {
				// some asset managers list nested files as "folder/file": the folder is the first part
				String name = child.contains("/") ? child.substring(0, child.indexOf('/')) : child;
				// The same folder can appear once per nested file, so repeats are skipped and each
				// folder is checked once.
				if (names.contains(name)) {
					continue;
				}
				String[] inner = context.getAssets().list(mRoot + "/" + name);
				if (inner != null && Arrays.asList(inner).contains(THUMB)) {
					names.add(name);
				}
			}
			return names.toArray(new String[0]);
		} catch (IOException e) {
			// Any asset read error makes the whole category read as missing (null).
			return null;
		}
	}
}
