/*
 * Record of a slot index, weight, time in milliseconds and depth bounds, set only by the
 * constructor; only weight, time and max depth have getters.
 */
package com.elderix.sdk.model;

public class SlotEntry {

	private int slotIndex = 0;
	private int weight = 0;
	private long timeMillis = 0;
	private int maxDepth = 0;
	/**
	 * The default of 1 is always replaced by the constructor argument.
	 */
	private int minDepth = 1;
	
	public SlotEntry(int slotIndex, int weight, long timeMillis, int maxDepth, int minDepth) {
		super();
		this.slotIndex = slotIndex;
		this.weight = weight;
		this.timeMillis = timeMillis;
		this.maxDepth = maxDepth;
		this.minDepth = minDepth;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
	
	public int getMaxDepth() {
		return maxDepth;
	}

}
