/*
 * Keeps, per makeup resource id, an on/off flag per part group, plus a list of face outline
 * snapshots. checkUpSource maps a part type to its group key and registers it as on the first
 * time. getMakeUpCurrentStatus and setMakeUpMapStatus read and write flags by key as given. The
 * outline history is only appended to or cleared here.
 */
package com.cydelor.engine;

import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Which face parts of each makeup resource are switched on (1) or off (0), and the undo history of
 * the face outline while the points are adjusted.
 */
public class HistoryDataSource {

    /**
     * The face parts that are switched together, as the makeup screen's part buttons group them
     * (eye, eyebrow, blush, mouth, face sticker, whole-face sticker).
     */
    private static final String[] PART_GROUPS = { "2,7,8,107,108", "9,10", "101", "5", "3,28,103,78,104,105",
            "75,106,109,110,111" };

    /**
     * Resource id to its per-key flags; entries are created lazily by checkUpSource and
     * setMakeUpMapStatus.
     */
    public Map<String, MakeUpSource> mSourceMap = new HashMap<>();
    /**
     * Outline snapshots in the order added; each array is stored by reference, not copied.
     */
    public LinkedList<History> mHistoreList = new LinkedList<>();

    public static class History {
        public Point[] outlines;

        public History(Point[] outlines) {
            this.outlines = outlines;
        }
    }

    /**
     * A part seen for the first time is registered (under its button's group) as switched on;
     * returns whether it is on.
     */
    public boolean checkUpSource(String resId, String makeUpType) {
        // Flags are keyed by the group string, so all parts of one button share one flag; e.g.
        // type "7" is stored under "2,7,8,107,108".
        String type = groupOf(makeUpType);
        MakeUpSource source = mSourceMap.get(resId);
        if (source == null) {
            source = new MakeUpSource();
            mSourceMap.put(resId, source);
        }
        // An existing flag is never reset here, so a part group switched off stays off when its
        // parts are seen again.
        if (!source.makeUpIdMap.containsKey(type)) {
            source.makeUpIdMap.put(type, 1);
            // Each key is added to makeUpIdTagList once, when it first appears.
            source.makeUpIdTagList.add(type);
        }
        return getMakeUpCurrentStatus(resId, type) == 1;
    }

    /**
     * Matches exact members, so "10" finds "9,10" but not "101"; a type in no group is its own
     * key.
     */
    private static String groupOf(String makeUpType) {
        for (String group : PART_GROUPS) {
            for (String member : group.split(",")) {
                if (member.equals(makeUpType)) {
                    return group;
                }
            }
        }
        return makeUpType;
    }

    /**
     * Gives 0 (off) for an unknown resource or key; the type is looked up as given, without
     * mapping it to its group.
     */
    public int getMakeUpCurrentStatus(String resId, String type) {
        MakeUpSource source = mSourceMap.get(resId);
        if (source == null) {
            return 0;
        }
        Integer status = source.makeUpIdMap.get(type);
        return status == null ? 0 : status;
    }

    /**
     * Stores status under type as given, with no grouping; a new resource or key is registered
     * first, and the key is listed once.
     */
    public void setMakeUpMapStatus(String resId, String type, int status) {
        MakeUpSource source = mSourceMap.get(resId);
        if (source == null) {
            source = new MakeUpSource();
            mSourceMap.put(resId, source);
        }
        if (!source.makeUpIdMap.containsKey(type)) {
            source.makeUpIdTagList.add(type);
        }
        source.makeUpIdMap.put(type, status);
    }

    /**
     * The array is kept by reference, so later changes to it by the caller also change this
     * snapshot.
     */
    public void setHistoreList(Point[] outlines) {
        mHistoreList.add(new History(outlines));
    }

    public void clearHistoreList() {
        mHistoreList.clear();
    }
}
