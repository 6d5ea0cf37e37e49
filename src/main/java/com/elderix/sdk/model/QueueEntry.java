/*
 * Queue entry that carries a label, source, priority, position and a depth counter, with
 * activation tracked by a timestamp. Long.MAX_VALUE serves as the inactive marker, so activation
 * is just setting a real time and deactivation restores the marker.
 */
package com.elderix.sdk.model;

public class QueueEntry {

	private String label = null;
	private String source = null;
	/**
	 * New entries start inactive until setActivatedAt is given another value.
	 */
	private long activatedAt = Long.MAX_VALUE;
	private int depth = 0;
	private int priority = 0;
	private int position = 0;

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getActivatedAt() {
		return activatedAt;
	}

	/**
	 * Passing Long.MAX_VALUE here has the same effect as deactivate().
	 */
	public void setActivatedAt(long activatedAt) {
		this.activatedAt = activatedAt;
	}
	
	/**
	 * Sets Long.MAX_VALUE, so a deactivated entry reports isActive() as false.
	 */
	public void deactivate() {
		this.activatedAt = Long.MAX_VALUE;
	}
	
	public boolean isActive() {
		return activatedAt != Long.MAX_VALUE;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public int getDepth() {
		return this.depth;
	}
	
	/**
	 * Stops at zero: depth 1 becomes 0 and then stays 0, though setDepth can still store a
	 * negative value, which hasDepth treats as empty.
	 */
	public void decrementDepth() {
		if (this.depth > 0)
			this.depth--;
	}
	
	public boolean hasDepth() {
		return this.depth > 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// The leading four spaces indent each entry when several are printed.
		sb.append("    [").append(this.label).append("]")
		  .append(" depth[").append(this.depth).append("]")
		  .append(" priority[").append(this.priority).append("]")
		  .append(" isActive[").append(this.isActive()).append("]");
		
		return sb.toString();
	}
}
