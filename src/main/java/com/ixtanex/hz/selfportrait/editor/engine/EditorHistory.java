/*
 * A single shared instance keeps the editor's states as bitmaps that it owns and recycles, with
 * mIndex pointing at the state shown. Every method locks the instance, so callers on different
 * threads see one consistent list. Undo and redo only move mIndex and hand back fresh copies.
 * Adding a state cuts off the redo branch and trims the list to MAX_HISTORY.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's confirmed states, oldest first, with the index of the one shown. A new state
 * drops the states after the index (those that were undone) and becomes the current one.
 */
public class EditorHistory {

    /**
     * The loaded photo counts toward this limit: adding an eleventh state removes index 1, so nine
     * edits stay after the photo.
     */
    private static final int MAX_HISTORY = 10;

    private static EditorHistory sInstance = null;

    private final List<Bitmap> mHistory = new ArrayList<Bitmap>();
    private int mIndex = -1;

    private EditorHistory() {
    }

    public static synchronized EditorHistory getInstance() {
        if (sInstance == null) {
            sInstance = new EditorHistory();
        }
        return sInstance;
    }

    /** Stores a copy of bmp, so later drawing into bmp leaves the history unchanged. */
    public synchronized void addHistory(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        // For example, with five states and mIndex 2, the loop recycles indices 4 and 3, leaving
        // three states before the new one is added.
        while (mHistory.size() > mIndex + 1) {
            mHistory.remove(mHistory.size() - 1).recycle();
        }
        mHistory.add(bmp.copy(Bitmap.Config.ARGB_8888, true));
        // the first state (the loaded photo) stays, the oldest edit after it goes
        if (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(1).recycle();
        }
        mIndex = mHistory.size() - 1;
    }

    /** The current state, or a copy of it; null when the history is empty. */
    public synchronized Bitmap original(boolean copy) {
        if (mIndex < 0) {
            return null;
        }
        Bitmap bmp = mHistory.get(mIndex);
        // With copy false the caller gets the stored bitmap itself, which clear or a later
        // addHistory may recycle, so the caller must not draw into it or recycle it.
        return copy ? bmp.copy(Bitmap.Config.ARGB_8888, true) : bmp;
    }

    /** The photo as it was loaded. */
    public synchronized Bitmap first() {
        return mHistory.isEmpty() ? null : mHistory.get(0);
    }

    public synchronized int getIndex() {
        return mIndex;
    }

    public synchronized boolean hasPrevious() {
        return mIndex > 0;
    }

    public synchronized boolean hasNext() {
        return mIndex < mHistory.size() - 1;
    }

    /** Undo: steps back one state and returns a copy of it, or null at the first. */
    public synchronized Bitmap previous() {
        if (!hasPrevious()) {
            return null;
        }
        mIndex--;
        return original(true);
    }

    /** Redo: steps forward one state and returns a copy of it, or null at the last. */
    public synchronized Bitmap next() {
        if (!hasNext()) {
            return null;
        }
        mIndex++;
        return original(true);
    }

    public synchronized void clear() {
        for (Bitmap bmp : mHistory) {
            bmp.recycle();
        }
        mHistory.clear();
        mIndex = -1;
    }
}
