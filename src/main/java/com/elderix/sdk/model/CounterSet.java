/*
 * Keeps integer tallies grouped by string key: each key maps to a Counter, which holds a running
 * count for each integer id. The whole set round-trips through JSON shaped as {key: {id: count}}.
 * Loading drops ids below a given minimum, and saving leaves out empty counters. Parse and
 * serialise failures produce null instead of throwing.
 */
package com.elderix.sdk.model;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CounterSet {

    private Map<String, Counter> counters = null;

    /**
     * Maps integer ids to counts in a SparseIntArray, which reads absent ids as 0.
     */
    public static class Counter {

        private SparseIntArray counts = null;

        public Counter() {
            counts = new SparseIntArray();
        }

        // Keys below minKey are dropped while loading
        public static Counter fromJson(JSONObject json, int minKey) {
            Counter counter = null;
            try {
                counter = new Counter();
                // A non-numeric key or a non-int value makes parseInt or getInt throw, so the
                // whole counter comes back null. Example: {"5":2,"9":3} with minKey 6 loads as
                // {9:3}.
                Iterator<String> it = json.keys();

                while (it.hasNext()) {
                    String stringKey = it.next();
                    int key = Integer.parseInt(stringKey);

                    if (key >= minKey) {
                        int value = json.getInt(stringKey);
                        counter.counts.put(key, value);
                    }
                }
            } catch (Exception e) {
                counter = null;
            }

            return counter;
        }

        /**
         * Returns null for a null or empty counter so callers can skip it. Ids are written as
         * decimal string keys.
         */
        public static JSONObject toJson(Counter counter) {
            JSONObject json = null;
            try {
                if (counter == null ||
                        counter.counts == null ||
                        counter.counts.size() == 0) {
                    return null;
                }

                json = new JSONObject();
                // SparseIntArray keeps its keys sorted, so ids are written in ascending order.
                for (int i = 0; i < counter.counts.size(); ++i) {
                    int key = counter.counts.keyAt(i);
                    int value = counter.counts.valueAt(i);

                    json.put(String.valueOf(key), value);
                }
            } catch (Exception e) {
                json = null;
            }

            return json;
        }

        public void increment(int id, int count) {
            // An absent id reads as 0, so incrementing id 3 by 2 for the first time stores 2.
            int current = counts.get(id);
            counts.put(id, current + count);
        }

        /**
         * Sums the counts of all ids and returns 0 when there are none.
         */
        public int total() {
            int total = 0;
            if (counts == null) {
                return total;
            }

            for (int i = 0; i < counts.size(); ++i) {
                total += counts.valueAt(i);
            }

            return total;
        }

        @Override
        public String toString() {
            if (counts == null) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            builder.append("[");

            for (int i = 0; i < counts.size(); ++i) {
                // Pairs are joined with no separator, for example [{3 : 2}{7 : 1}].
                builder.append(String.format("{%d : %d}", counts.keyAt(i), counts.valueAt(i)));
            }

            builder.append("]");

            return builder.toString();
        }
    }

    public CounterSet() {
        counters = new HashMap<String, Counter>();
    }

    /**
     * Every top-level value must be a JSON object, or getJSONObject throws and the whole set
     * becomes null. A counter that fails its own parse is only skipped. The minimum is passed on
     * to each counter as its minKey.
     */
    public static CounterSet fromJson(JSONObject json, int minimalTimestamp) {
        CounterSet counterSet = null;

        try {
            counterSet = new CounterSet();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String placementKey = keys.next();
                JSONObject jsonCounter = json.getJSONObject(placementKey);
                Counter counter = Counter.fromJson(jsonCounter, minimalTimestamp);
                if (counter != null) {
                    counterSet.counters.put(placementKey, counter);
                }
            }
        } catch (Exception e) {
            counterSet = null;
        }

        return counterSet;
    }

    /**
     * Returns null for null input. Keys whose counters are null or empty are left out, so a set
     * with no counts serialises as {}.
     */
    public static JSONObject toJson(CounterSet counterSet) {
        JSONObject json = null;
        try {
            if (counterSet == null) {
                return null;
            }

            json = new JSONObject();

            if (counterSet.counters != null) {
                for (String key : counterSet.counters.keySet()) {
                    Counter counter = counterSet.counters.get(key);

                    if (counter != null) {
                        JSONObject valueJson = Counter.toJson(counter);
                        if (valueJson != null) {
                            json.put(key, valueJson);
                        }
                    }
                }
            }
        } catch (Exception e) {
            json = null;
        }

        return json;
    }

    /**
     * Returns null for a key that has never been incremented.
     */
    public Counter getCounter(String key) {
        if (counters == null) {
            return null;
        } else {
            return counters.get(key);
        }
    }

    /**
     * Creates the key's counter on first use, then adds placementTotalCount, not 1, to the count
     * stored under index.
     */
    public void increment(String key, int index, int placementTotalCount) {
        if (counters == null) {
            return;
        }

        if (!counters.containsKey(key)) {
            counters.put(key, new Counter());
        }

        counters.get(key).increment(index, placementTotalCount);
    }
}
