/*
 * A named ad slot that records its ad type and group type. Only the name can be read back.
 */
package com.elderix.sdk.model;

public class Placement {
	
	private String name = null;
			
	private AdType adType = null;
	private GroupType groupType = null;
	
	public Placement(AdType adType, GroupType groupType, String name) {
		this.adType = adType;
		this.groupType = groupType;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
