/*
 * Reads a JSON list of emoji file names from config.json under collage/emojis once, stores each
 * entry joined onto the root folder, and hands out random sets of distinct paths from that list.
 */
package com.melmemex.collage;

import android.content.Context;

import com.melmemex.util.LogUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiFactory extends TemplateEncrypt{
	
	private static final String EMOJI_PATH = "collage/emojis";
	private static final String LIST_FILE = "config.json";
	
	private String[] mEmojiList = null;
	public EmojiFactory(Context context) {
		super(context,EMOJI_PATH);
	}

	/**
	 * Lazy and synchronized; a missing file or bad JSON leaves the list null, so the next call
	 * tries to load it again.
	 */
	private synchronized void loadConfig(){
		if(mEmojiList == null){
			LogUtil.startLogTime("loadConfig");
			String jsonContent=readText(LIST_FILE);
			JSONObject json;
			try {
				if(jsonContent == null) throw new JSONException("Cannot read " + LIST_FILE);
				json = new JSONObject(jsonContent);
				JSONArray pathList = json.getJSONArray("list");
				int emojiCount=pathList.length();
				mEmojiList = new String[emojiCount];
				for(int i=0;i<emojiCount;++i){
					String itemFile = pathList.getString(i);
					mEmojiList[i] = mRoot+"/"+itemFile;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mEmojiList = null;
			}
			LogUtil.stopLogTime("loadConfig");
		}
	}
	
	/**
	 * Picks count distinct entries at random. If count is larger than the list has entries the
	 * loop never ends, and a failed config load yields null (no emojis).
	 */
	public String[] createRandomEmojis(int count){
		loadConfig();
		if(mEmojiList == null) return null;
		String[] emojis = new String[count];
		Random _random=new Random(System.currentTimeMillis());
		for(int i=0;i<emojis.length;){
			// nextFloat lies in [0,1), so the truncated index runs from 0 to length-1; a path
			// already placed in an earlier slot is rejected and a new one is drawn.
			int index = (int)(_random.nextFloat()*mEmojiList.length);
			String newEmoji = mEmojiList[index];
			boolean isExisted=false;
			for(String _emoji:emojis){
				if(_emoji == null) continue;
				if(newEmoji.equals(_emoji)){
					isExisted = true;
					break;
				}
			}
			if(!isExisted){
				emojis[i++] = newEmoji;
			}
		}
		return emojis;
	}
	
	
}
