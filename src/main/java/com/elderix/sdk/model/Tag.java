/*
 * Parses targeting tags from JSON. A tag is a named list of rules, and each rule lists accepted
 * integers as single values or as two-element [low, high] ranges. While parsing, each rule records
 * its lowest and highest bound, and each tag records the lowest and highest across all of its
 * rules that parsed. Malformed input yields null instead of an exception.
 */
package com.elderix.sdk.model;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag {
	
	private String name = null;
	private String[] ruleNames = null;
	private Rule[] rules = null;
	
	/**
	 * MAX_VALUE and MIN_VALUE stand for "no bound seen yet". If nothing updates them, min stays
	 * greater than max.
	 */
	private int min = Integer.MAX_VALUE;
	private int max = Integer.MIN_VALUE;
	
	public Tag(String name, String[] ruleNames, Rule[] rules, int min, int max) {
		this.name = name;
		this.ruleNames = ruleNames;
		this.rules = rules;
		this.min = min;
		this.max = max;
	}
	
	public static Tag fromJson(JSONObject json) {
		Tag tag = null;
		if(json == null) {
			return tag;
		}
		try {
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			String name = json.optString("name");
			JSONArray jsonRules = json.optJSONArray("rules");
			Rule[] rules = null;
			String[] ruleNames = null;
			if(jsonRules != null) {
				// Both arrays are sized to the JSON array. A rule that fails to parse leaves null
				// at the same index in both arrays.
				rules = new Rule[jsonRules.length()];
				ruleNames = new String[jsonRules.length()];
				min = Integer.MAX_VALUE;
				max = Integer.MIN_VALUE;
				for(int i = 0; i < jsonRules.length(); i++) {
					Rule rule = Rule.fromJson(jsonRules.getJSONObject(i));
					if(rule != null) {
						ruleNames[i] = rule.getName();
						rules[i] = rule;
						// Example: rules with bounds 3..10 and 1..5 give the tag a min of 1 and a
						// max of 10.
						if(min > rule.getMin()) {
							min = rule.getMin();
						}
						if(max < rule.getMax()) {
							max = rule.getMax();
						}
					}
				}
			}
			// A tag is created only when it has a non-empty name and a rules array. An empty array
			// still qualifies and keeps the sentinel bounds.
			if(name.length() > 0 && rules != null) {
				tag = new Tag(name, ruleNames, rules, min, max);
			}
		} catch(Exception e) {}
		
		// Null here also covers a non-object rule entry, which makes getJSONObject throw into the
		// empty catch.
		return tag;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * A named rule built from single values and inclusive-looking [low, high] pairs, with its
	 * overall bounds cached.
	 */
	public static class Rule {
		
		private String name = null;
		private Set<Integer> values = null;
		/**
		 * Arrays compare by identity, so identical ranges are each kept as separate entries.
		 */
		private Set<Integer[]> ranges = null;
		
		private int min = Integer.MAX_VALUE;
		private int max = Integer.MIN_VALUE;
		
		public Rule(String name, Set<Integer> values, Set<Integer[]> ranges, int min, int max) {
			this.name = name;
			this.values = values;
			this.ranges = ranges;
			this.min = min;
			this.max = max;
		}
		
		public static Rule fromJson(JSONObject json) {
			Rule rule = null;
			if(json == null) {
				return rule;
			}
			try {
				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;
				String name = json.optString("name");
				JSONArray jsonValues = json.optJSONArray("values");
				// A rule needs both a name and a values array, otherwise it is null.
				if(name.length() == 0 || jsonValues == null) {
					return null;
				}
				Set<Integer> values = new HashSet<Integer>();
				Set<Integer[]> ranges = new HashSet<Integer[]>();
				for(int i = 0; i < jsonValues.length(); i++) {
					// Array entries are ranges and everything else is a single value. optInt reads
					// a non-numeric entry as 0.
					JSONArray range = jsonValues.optJSONArray(i);
					if(range == null) {
						int value = jsonValues.optInt(i);
						values.add(value);
						if(value < min) {
							min = value;
						}
						if(value > max) {
							max = value;
						}
					} else {
						// Entries that are not two elements long are ignored. min comes from the
						// first element and max from the second. Example: values [4, [1, 9]] give
						// a min of 1 and a max of 9.
						if(range.length() == 2) {
							Integer[] array = new Integer[2];
							array[0] = range.getInt(0);
							array[1] = range.getInt(1);
							ranges.add(array);
							if(array[0] < min) {
								min = array[0];
							}
							if(array[1] > max) {
								max = array[1];
							}
						}
					}
				}
				rule = new Rule(name, values, ranges, min, max);
			} catch(Exception e) {
				// Reached when a range element is not an integer, so the rule is null.
				return rule;
			}
			
			return rule;
		}
		
		public int getMin() {
			return min;
		}
		
		public int getMax() {
			return max;
		}
		
		public String getName() {
			return name;
		}
	}
}
