/*
 * Holds a group name, a key and a long lock value, and toString renders all three in bracketed
 * form, e.g. group[x]key[null]lock[0] for a new instance.
 */
package com.elderix.sdk.model;

public class GroupLock {

	private String group = null;
	private String key = null;
	private long lock = 0;
	
	public String getGroup() {
		return this.group;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public void setLock(long lock) {
		this.lock = lock;
	}
	
	public long getLock() {
		return this.lock;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("group[").append(this.group).append("]")
								  .append("key[").append(this.key).append("]")
								  .append("lock[").append(this.lock).append("]")
								  .toString()
								  ;
	}
	
}
