/*
 * Builds an ad list from a JSON object by parsing each entry, keeping only non-null valid items,
 * stamping them with the list reference and then reordering them by weighted random draw. The
 * private constructor makes parse the only way to get an instance. Any exception during parsing is
 * logged and yields an empty list instead of being thrown.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdList {

	private String adListRef = null;
	private int count = 0;
	private List<Ad2> items = new ArrayList<Ad2>();
	
	private AdList() {
	}

	public static AdList parse(JSONObject adListObject) {
		AdList adList = new AdList();
		
		try {
			if (adListObject.has("ad_list_ref"))
				adList.adListRef = adListObject.getString("ad_list_ref");
			
			// A missing "items" array throws here and ends in the catch block with an empty list.
			JSONArray itemArray = adListObject.getJSONArray("items");
			
			for (int i = 0; i < itemArray.length(); i++) {
				Ad2 adItem = Ad2.parse(itemArray.getJSONObject(i));
				if (adItem == null)
					continue;
				
				if (adItem.isValid()) {
					if (adList.adListRef != null)
						adItem.setAdListRef(adList.adListRef);
					
					adList.items.add(adItem);
				}
			}
			
			adList.count = adListObject.optInt("count", 0);

			// Dropped entries lower the real size, so a declared count of 5 with one invalid item
			// becomes 4.
			if (adList.count != adList.items.size()) {
				Logger.warn("Mismatch property : count != items.length");
				adList.count = adList.items.size();
			}
			
			adList.shuffleByWeight();
		} catch (Exception e) {
			Logger.logException(e);
			
			adList.count = 0;
			adList.items = new ArrayList<Ad2>();
		}
		
		return adList;
	}
	
	/**
	 * Weighted sampling without replacement: each pass draws from the items not yet placed and
	 * moves the winner to slot i.
	 */
	private void shuffleByWeight() {
		
		// No weight
		if (this.count == 0 || this.items.get(0).getWeight() == -1)
			return;
		
		long total = 0;
		
		for (Ad2 item : this.items)
			total += item.getWeight();
		
		Random r = new Random();
		
		for (int i = 0; i < this.count; i++) {
			
			// With remaining weights 1 and 3, total is 4; c = 2 passes the first item (t = 1) and
			// picks the second (t = 4).
			long c = (long)(r.nextDouble() * total);
			long t = 0;
			
			for (int s = i; s < this.count; s++) {
				Ad2 itemAtSlotI = this.items.get(s);
				t += itemAtSlotI.getWeight();
				
				if (t > c) {
					// Ranks count down from count, so the first item drawn gets the highest rank.
					itemAtSlotI.setRank(this.count - i);
					Collections.swap(this.items, i, s);
					break;
				}
			}
			
			// The chosen item now sits at i, so its weight is removed before the next draw.
			total -= this.items.get(i).getWeight();
		}
	}
	
	public List<Ad2> getItems() {
		return this.items;
	}

}
