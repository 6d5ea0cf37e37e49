/*
 * Lists the collages of one category directory, whose config file names each collage subdirectory.
 * The list is built once on first request. Each Collage only gets its path at this point; its own
 * config is read later, when it is queried.
 */
package com.melmemex.collage;

import android.content.Context;

import com.melmemex.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageCategory extends TemplateEncrypt {

	protected List<Collage> collages = null;
	private static final String LIST_FILE = "config.json";

	public CollageCategory(Context context, String path) {
		super(context, path);
	}

	
	protected synchronized void loadCollages() {
		// A list built from a readable file is kept even if parsing stopped partway; an unreadable
		// file leaves it null so the next call retries.
		if (collages != null)
			return;
		LogUtil.startLogTime("loadConfig");

		String text = readText(LIST_FILE);
		if (text != null) {
			collages = new ArrayList<Collage>();
			try {
				JSONObject JSONObject = new JSONObject(text);

				JSONArray JSONArray = JSONObject.getJSONArray("list");
				int size = JSONArray.length();
				for (int i = 0; i < size; ++i) {
					String collageDir = JSONArray.getString(i);
					// Each entry is joined to the category root, e.g. root r and entry a give r/a.
					Collage collage = new Collage(mContext, mRoot + "/" + collageDir);
					collages.add(collage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.stopLogTime("loadConfig");
		}
	}


	public List<Collage> getCollageList() {
		loadCollages();

		// A fresh empty list is returned when nothing could be read, so callers never get null.
		return collages != null ? collages : new ArrayList<Collage>();
	}
}
