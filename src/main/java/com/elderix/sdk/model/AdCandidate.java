/*
 * Wraps either a single ad item or an ad unit with a weight, and answers size, ratio, count,
 * length and key queries from whichever is set. Each getter checks the item first, falls back to
 * the unit, and then to a zero or empty value. Score and selection state are stored here but set
 * by callers, and the queue entry is read only to label toString output.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.config2.AdSettings2;

import java.util.HashSet;
import java.util.Set;

public class AdCandidate {

	private AdSettings2 adUnit = null;
	private Ad2 adItem = null;
	private double weight = 1;
	private String tag = null;
	private QueueEntry queueItem = null;
	private boolean selected = false;
	private double score = 0;

	/**
	 * Leaves adItem null, so every getter falls through to the unit's values.
	 */
	public AdCandidate(AdSettings2 adUnit, double weight) {
		super();
		this.adUnit = adUnit;
		this.weight = weight;
	}
	
	/**
	 * Weight keeps its default of 1 for item-backed candidates.
	 */
	public AdCandidate(Ad2 adItem) {
		super();
		this.adItem = adItem;
	}
	
	public void setScore(double score) {
		this.score = score;
	}
	
	public double getScore() {
		return this.score;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setQueueItem(QueueEntry queueItem) {
		this.queueItem = queueItem;
	}
	
	public int getOffset() {
		return 0;
	}
	
	public Ad2 getAdItem() {
		return this.adItem;
	}
	
	public AdSettings2 getAdUnit() {
		return this.adUnit;
	}
	
	public int getSize() {
		// For a unit-only candidate the size comes from the unit's refresh interval.
		return this.adItem != null ? this.adItem.getSize() : this.adUnit != null ? this.adUnit.getRefreshInterval() : 0;
	}
	
	/**
	 * The threshold is cast to float, so an adUnit ratio keeps its
	 * fraction: 2.7 stays 2.7.
	 */
	public float getRatio() {
		return this.adItem != null ? this.adItem.getRatio() : this.adUnit != null ? (float) this.adUnit.getThreshold() : 0.0f;
	}
	
	public int getCount() {
		return this.adItem != null ? this.adItem.getPriority() : this.adUnit != null ? this.adUnit.getPriority() : 0;
	}
	
	public long getLength() {
		// There is no unit fallback here, so a unit-only candidate always reports length 0.
		return this.adItem != null ? this.adItem.getLength() : 0;
	}
	
	public Set<String> getKeys() {
		// When neither source has keys a new empty HashSet is returned on each call, so changes to
		// it are not kept.
		return this.adItem != null && this.adItem.getTargeting() != null ? this.adItem.getTargeting().getKeys() :
					this.adUnit != null && this.adUnit.getLayout() != null ? this.adUnit.getLayout().getKeys() : new HashSet<String>();
	}
	
	@Override
	public String toString() {
		int priority = 0;
		// An item rank of -1 falls back to the item's priority; a rank of 3 prints as [label][3].
		if (this.adItem != null)
			priority = this.adItem.getRank() != -1 ? this.adItem.getRank() : this.adItem.getPriority();
		else if (this.adUnit != null)
			priority = this.adUnit.getPriority();
		
		StringBuilder sb = new StringBuilder();
		
		// Without a queue entry the label part is empty, giving for example "[][2]".
		sb.append("[").append(this.queueItem != null ? this.queueItem.getLabel() : "")
		  .append("][").append(priority).append("]");
		
		return sb.toString();
	}
}
