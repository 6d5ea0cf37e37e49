/*
 * Loads tags from JSON into a map keyed by tag name, along with an updated_time that defaults to
 * 0. A missing tags array, a non-object entry, or any tag that Tag.fromJson rejects makes the
 * whole config null.
 */
package com.elderix.sdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagConfig {
	
	private long updatedTime;
	private Map<String, Tag> tags = null;
	
	public TagConfig() {
		tags = new HashMap<String, Tag>();
	}
	
	public static TagConfig fromJson(JSONObject json) {
		TagConfig tagConfig = null;
		try {
			tagConfig = new TagConfig();
			tagConfig.updatedTime = json.optLong("updated_time");
			JSONArray jTags = json.optJSONArray("tags");
			if(jTags == null) {
				return null;
			}
			for(int i = 0, len = jTags.length(); i < len; i++) {
				JSONObject jTag = jTags.getJSONObject(i);
				tagConfig.putTag(Tag.fromJson(jTag));
			}
		} catch(Exception e) {
			tagConfig = null;
		}
		return tagConfig;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}
	
	/**
	 * Calls getName on the tag, so a null tag throws here and fromJson returns null. A repeated
	 * name replaces the earlier tag.
	 */
	private void putTag(Tag tag) {
		tags.put(tag.getName(), tag);
	}
}
