/*
 * Holds placement groups parsed from JSON and keeps two indexes that addGroup builds alongside the
 * list: a set of group names and a map from each placement name to its group. Groups added
 * straight to the list from getGroups bypass both indexes. Lookups by placement use the map, while
 * lookups by group name scan the list.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupConfig {

    private List<PlacementGroup> groups = null;
    private HashSet<String> groupNames = null;
    private Map<String, PlacementGroup> groupsByPlacement = null;

    private long updatedTime;

    public GroupConfig() {
        groups = new ArrayList<PlacementGroup>();
        groupsByPlacement = new HashMap<String, PlacementGroup>();
        groupNames = new HashSet<String>();
        updatedTime = 0;
    }

    public static GroupConfig fromJson(JSONObject json) {
        GroupConfig groupConfig = null;

        try {
            groupConfig = new GroupConfig();

            // updated_time and groups are required; if either is missing, the whole config is
            // null. A single group that fails to parse is skipped.
            groupConfig.updatedTime = json.getLong("updated_time");

            JSONArray jGroups = json.getJSONArray("groups");
            for (int i = 0, size = jGroups.length(); i < size; ++i) {
                JSONObject jGroup = jGroups.getJSONObject(i);
                PlacementGroup group = PlacementGroup.fromJson(jGroup);

                if (group != null) {
                    groupConfig.addGroup(group);
                }
            }
        } catch (Exception e) {
            groupConfig = null;
        }

        return groupConfig;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public List<PlacementGroup> getGroups() {
        return groups;
    }

    /**
     * If a placement name appears in two groups, the later group wins in the map. A repeated group
     * name is stored twice in the list but only once in the name set.
     */
    public void addGroup(PlacementGroup group) {
        groups.add(group);
        groupNames.add(group.getName());

        for (Placement placement : group.getPlacements()) {
            groupsByPlacement.put(placement.getName(), group);
        }
    }

    public HashSet<String> getGroupNames() {
        return groupNames;
    }

    /**
     * A linear scan that returns the first group in list order with that exact name. A null name
     * gives null.
     */
    public PlacementGroup getGroup(String name) {
        if (groups == null || name == null) {
            return null;
        }

        for (PlacementGroup group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Returns null for a placement that no added group contains.
     */
    public PlacementGroup getGroupByPlacement(String placement) {
        if (groupsByPlacement == null) {
            return null;
        }

        return groupsByPlacement.get(placement);
    }
}
