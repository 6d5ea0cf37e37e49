/*
 * Picks distinct random emoji image paths for collage cells. loadConfig reads the list once from
 * config.json under collage/emojis, through the decrypting stream inherited from TemplateEncrypt,
 * and prefixes each entry with the root. createRandomEmojis triggers that load and then fills its
 * array by drawing at random and rejecting repeats.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melmemex.util.DebugUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiFactory extends TemplateEncrypt {
	private static final String LIST_FILE = "config.json";
	private static final String EMOJI_PATH = "collage/emojis";

	private String[] mEmojiList = null;

	public EmojiFactory(Context context) {
		super(context, EMOJI_PATH);
	}

	/**
	 * Synchronized and guarded by the null check, so concurrent callers parse the list at most
	 * once. A JSONException is printed, not rethrown.
	 */
	private synchronized void loadConfig() {
		if (mEmojiList != null)
			return;

		DebugUtil.startLogTime("loadConfig");

		String res = readText(LIST_FILE);
		try {
			JSONObject result = new JSONObject(res);
			JSONArray list = result.getJSONArray("list");
			final int size = list.length();
			mEmojiList = new String[size];

			for (int i = 0; i < size; i++) {
				String emoji = list.getString(i);
				mEmojiList[i] = mRoot + "/" + emoji;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DebugUtil.stopLogTime("loadConfig");
	}

	public String[] createRandomEmojis(int cellCount) {
		loadConfig();

		String[] emojis = new String[cellCount];

		Random rnd = new Random(System.currentTimeMillis());
		for (int i = 0; i < cellCount;) {
			// nextFloat lies in [0,1), so pos runs from 0 to length-1; for example 0.73 with 10
			// entries gives 7.
			final int pos = (int) (rnd.nextFloat() * mEmojiList.length);
			final String item = mEmojiList[pos];
			boolean bContains = false;
			// Filled slots form a prefix, so the scan stops at the first null. A drawn item
			// already present sets bContains and i stays put, so the loop only advances on a new
			// item.
			for (String emoji : emojis) {
				if (emoji == null)
					break;
				if (!item.equals(emoji)) {
					continue;
				}

				bContains = true;
				break;
			}

			if (!bContains) {
				emojis[i] = item;
				i++;
			}
		}

		return emojis;
	}
}
