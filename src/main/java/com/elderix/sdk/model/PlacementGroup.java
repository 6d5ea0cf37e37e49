/*
 * A named set of placements that share an ad type, a group type and a blocking flag, built from
 * JSON by fromJson. Every placement created there takes the group's resolved types. When a
 * required field is missing, the result is null instead of an exception.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementGroup {

    private String name = null;
    private AdType adType = null;
    private GroupType groupType = null;
    private List<Placement> placements = null;
    private boolean blocking = false;

    public PlacementGroup(AdType adType, GroupType groupType, String name, boolean blocking) {
        placements = new ArrayList<Placement>();
        this.adType = adType;
        this.groupType = groupType;
        this.name = name;
        this.blocking = blocking;
    }

    public static PlacementGroup fromJson(JSONObject json) {
        PlacementGroup group = null;
        try {
            // name, type and placements are required. group_type and blocking are optional, and
            // blocking defaults to false.
            String groupName = json.getString("name");
            String adTypeString = json.getString("type");
            String groupTypeString = null;
            if (json.has("group_type")) {
                groupTypeString = json.getString("group_type");
            }
            AdType adType = AdType.parse(adTypeString);
            boolean blocking = json.optBoolean("blocking");
            // A missing group_type passes null, which parse turns into UNKNOWN, so the group type
            // is then derived from the ad type.
            GroupType groupType = GroupType.parse(groupTypeString);
            // Example: type "splash" with no group_type gives GroupType.SPLASH. CARD maps to
            // UNKNOWN, and NATIVE has no case, so it stays UNKNOWN as well.
            if (groupType == GroupType.UNKNOWN && adType != null) {
                switch (adType) {
                    case SPLASH:
                        groupType = GroupType.SPLASH;
                        break;
                    case CONTENT:
                        groupType = GroupType.CONTENT;
                        break;
                    case STREAM:
                        groupType = GroupType.STREAM;
                        break;
                    case CARD:
                    case UNKNOWN:
                        groupType = GroupType.UNKNOWN;
                        break;
                }
            }
            group = new PlacementGroup(adType, groupType, groupName, blocking);
            // Placements are added in array order, and each takes the group's ad type and group
            // type.
            JSONArray placements = json.getJSONArray("placements");
            int placementCount = placements.length();

            for (int j = 0; j < placementCount; j++) {
                group.addPlacement(new Placement(adType, groupType, placements.getString(j)));
            }
        } catch (Exception e) {
            group = null;
        }

        return group;
    }

    public String getName() {
        return name;
    }

    public AdType getAdType() {
        return adType;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public List<Placement> getPlacements() {
        return placements;
    }

    public void addPlacement(Placement placement) {
        placements.add(placement);
    }

    /**
     * Case-sensitive match on exact placement name, scanning in insertion order.
     */
    public boolean hasPlacement(String placementName) {
        if (placements != null) {
            for (Placement placement : placements) {
                if (placement.getName().equals(placementName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
