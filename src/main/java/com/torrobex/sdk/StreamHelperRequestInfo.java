/*
 * Holds the options for a stream placement request and decides whether a zero-based position
 * matches its placement rules. isInRange shifts the position to one-based, checks the
 * exact-position set, then scans the inclusive ranges. It returns false unless both rule
 * collections have been set. The other members are plain accessors over defaults, and toString
 * reports only the blocking flag, the position index and the serving frequency.
 */
package com.torrobex.sdk;

import java.util.Iterator;
import java.util.Set;

public class StreamHelperRequestInfo {
    /**
     * Integer.MIN_VALUE means no width has been set yet.
     */
    private int width = Integer.MIN_VALUE;
    /**
     * -1 until setRequestPositionIndex is called.
     */
    private int requestPositionIndex = -1;
    /**
     * Defaults to 7 until it is overwritten.
     */
    private int placementServingFrequency = 7;
    private String token = null;
    private boolean hasBackground = true;
    private boolean blocking = false;
    /**
     * One-based positions that match exactly; null makes isInRange return false.
     */
    private Set<Integer> rulePositionSet = null;
    /**
     * Each array is read as [start, end], with both ends inclusive and one-based; only indexes 0
     * and 1 are used.
     */
    private Set<Integer[]> rulePositionRanges = null;

    /**
     * Example: with the set {3} and the ranges {[5,8]}, position 2 becomes 3 and matches the set;
     * position 5 becomes 6 and falls in [5,8]; position 8 becomes 9 and returns false. Because the
     * position is incremented, Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public boolean isInRange(int position) {
        // Both collections must be set, even when only one of them holds rules; an empty set is
        // allowed.
        if (rulePositionSet == null || rulePositionRanges == null) {
            return false;
        }
        // rule positions are one-based
        position++;
        if (rulePositionSet.contains(position)) {
            return true;
        }

        Iterator<Integer[]> iter = rulePositionRanges.iterator();
        Integer[] range;
        // Returns true at the first range that holds the position, and false once the iterator is
        // exhausted, so an empty range set matches nothing beyond the exact set.
        do {
            if (!iter.hasNext()) {
                return false;
            }
            // Each array needs at least two non-null elements: a shorter array throws
            // ArrayIndexOutOfBoundsException, and a null element throws NullPointerException when
            // unboxed in the comparison.
            range = iter.next();
        } while ((range[0] > position || position > range[1]));
        return true;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public void setBlocking(boolean b) {
        this.blocking = b;
    }

    public boolean isHasBackground() {
        return this.hasBackground;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public int getRequestPositionIndex() {
        return this.requestPositionIndex;
    }

    public void setRequestPositionIndex(int requestPositionIndex) {
        this.requestPositionIndex = requestPositionIndex;
    }

    public int getPlacementServingFrequency() {
        return this.placementServingFrequency;
    }

    public void setPlacementServingFrequency(int placementServingFrequency) {
        this.placementServingFrequency = placementServingFrequency;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Set<Integer> getRulePositionSet() {
        return this.rulePositionSet;
    }

    public void setRulePositionSet(Set<Integer> rulePositionSet) {
        this.rulePositionSet = rulePositionSet;
    }

    public Set<Integer[]> getRulePositionRanges() {
        return this.rulePositionRanges;
    }

    public void setRulePositionRanges(Set<Integer[]> rulePositionRanges) {
        this.rulePositionRanges = rulePositionRanges;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("StreamHelper request info:");
        sb.append("block[").append(this.blocking).append("]");
        sb.append("positionIdx[").append(this.requestPositionIndex).append("]");
        sb.append("servingFreq[").append(this.placementServingFrequency).append("]");
        return sb.toString();
    }
}
