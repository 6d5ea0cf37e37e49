/*
 * Counts plays per label within a time window and answers whether a label's cap has been reached.
 * Rows loaded from the database at construction, and caps set through put, live in two maps.
 * recordPlayed updates the row map and rewrites each label's database row, while isRecorded reads
 * both maps.
 */
package com.elderix.sdk.c.asset;

import com.elderix.sdk.storage.RepoDbHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Frequency caps by label: how many plays a label allows in its sliding window (a day unless the
 * row says otherwise) and how many it had. The counts are kept in the repository's database so
 * that they outlive the run.
 */
public class FrequencyCapStore {
    /**
     * In seconds: windows are multiplied by 1000 before they are compared with differences of now,
     * which are in milliseconds.
     */
    private static final int DEFAULT_WINDOW_SECONDS = 86400;

    private final RepoDbHelper db;
    private final HashMap<String, Integer> caps = new HashMap<>();
    /**
     * The current window per label; loaded rows and recorded plays share this map.
     */
    private final HashMap<String, RepoDbHelper.LabelFreqCapRow> rows = new HashMap<>();

    public FrequencyCapStore(RepoDbHelper db) {
        this.db = db;
        // A label listed twice keeps its last row.
        for (RepoDbHelper.LabelFreqCapRow row : db.getLabelFreqCaps()) {
            rows.put(row.labelName, row);
            caps.put(row.labelName, row.freqCap);
        }
    }

    public synchronized void put(String label, int cap) {
        // Changes only memory; the stored cap changes on the label's next recorded play.
        caps.put(label, cap);
    }

    public synchronized void clear() {
        // Forgets caps and rows in memory only; the database rows stay.
        caps.clear();
        rows.clear();
    }

    /** Counts one play for each label; a label whose window has passed starts a new window. */
    public synchronized void recordPlayed(int unitId, Set<String> labels, long now) {
        for (String label : labels) {
            RepoDbHelper.LabelFreqCapRow row = rows.get(label);
            // Example: a window of 86400 s is 86,400,000 ms, so a row first seen at 0 expires for
            // a play at 86,400,001.
            if (row == null || now - row.firstView > row.slidingWindow * 1000L) {
                if (row != null) {
                    db.deleteLabelFreqCap(label, row.slidingWindow);
                }
                // The new row keeps the old window length, so a label's window survives renewals.
                RepoDbHelper.LabelFreqCapRow old = row;
                row = new RepoDbHelper.LabelFreqCapRow();
                row.labelName = label;
                row.slidingWindow = old != null ? old.slidingWindow : DEFAULT_WINDOW_SECONDS;
                row.firstView = now;
                row.impressions = 0;
            }
            Integer cap = caps.get(label);
            // A label without a cap is stored with -1.
            row.freqCap = cap != null ? cap : -1;
            row.impressions++;
            rows.put(label, row);
            // Delete then insert replaces the stored row for this label and window.
            db.deleteLabelFreqCap(label, row.slidingWindow);
            db.insertLabelFreqCap(label, row.slidingWindow, row.firstView, row.impressions, row.freqCap);
        }
    }

    /** True when the label reached its cap inside its current window. */
    public synchronized boolean isRecorded(String label, long now) {
        RepoDbHelper.LabelFreqCapRow row = rows.get(label);
        Integer cap = caps.get(label);
        // No cap, or a negative one, never blocks. Example: cap 3 with 3 plays, 10 s into an 86400
        // s window, gives true; the same check at 86,400,001 ms gives false.
        if (row == null || cap == null || cap < 0) {
            return false;
        }
        return now - row.firstView <= row.slidingWindow * 1000L && row.impressions >= cap;
    }
}
