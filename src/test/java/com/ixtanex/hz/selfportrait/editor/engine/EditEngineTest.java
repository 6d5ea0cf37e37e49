/*
 * Tests EditEngine and EditorHistory directly, without any view. photo writes a 64 by 48
 * single-colour PNG to a temp file. confirmEdit repeats what a tool's confirm does to the engine
 * and history. Each test loads a photo, then edits, undoes, redoes, cancels, stamps or saves it,
 * checking pixel colours and history state, and clearHistory empties the shared singleton
 * afterwards.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The editor: open a photo, confirm an edit into the history, undo and redo it, save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditEngineTest {

    @After
    public void clearHistory() {
        EditorHistory.getInstance().clear();
    }

    private static String photo(int color) throws Exception {
        // A single-colour photo, so any pixel shows which state is loaded.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** What a tool and its confirm do: draw into the edit bitmap, then load the result and keep it. */
    private static void confirmEdit(EditEngine engine, int color) {
        engine.getEditBitmap().getBitmap().eraseColor(color);
        engine.apply(engine.getEditBitmap().getBitmap());
        // Read before the reload, so the check applies to this edit; an edit that changed nothing
        // would add no history entry.
        boolean modified = engine.isModified();
        engine.loadImage(engine.saveToBitmap());
        if (modified) {
            EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
        }
    }

    @Test
    public void openEditUndoRedoAndSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditEngine engine = new EditEngine(context);
        EditorHistory history = EditorHistory.getInstance();
        assertTrue(engine.loadImage(photo(Color.RED)));
        // The opened photo is entry 0, so the first confirm brings the index to 1.
        history.addHistory(engine.getEditBitmap().getBitmap());
        assertEquals(64, engine.getEditBitmap().getWidth());

        confirmEdit(engine, Color.BLUE);
        assertEquals(1, history.getIndex());

        engine.loadImage(history.previous());
        assertEquals(Color.RED, engine.getEditBitmap().getBitmap().getPixel(10, 10));
        // Entry 0 is the start, so nothing lies before it.
        assertFalse(history.hasPrevious());
        engine.loadImage(history.next());
        assertEquals(Color.BLUE, engine.getEditBitmap().getBitmap().getPixel(10, 10));

        Uri uri = engine.saveToUri();
        assertNotNull(uri);
        Bitmap saved;
        // saveToUri writes the file at engine.savePath; decoding it shows the full 64 by 48 photo
        // was saved.
        try (FileInputStream in = new FileInputStream(engine.savePath)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    @Test
    public void anEditAfterUndoDropsTheRedo() throws Exception {
        EditEngine engine = new EditEngine(RuntimeEnvironment.getApplication());
        EditorHistory history = EditorHistory.getInstance();
        engine.loadImage(photo(Color.RED));
        history.addHistory(engine.getEditBitmap().getBitmap());
        confirmEdit(engine, Color.BLUE);
        engine.loadImage(history.previous());

        // Confirming at entry 0 drops the blue entry after it, so the green edit becomes the last
        // entry.
        confirmEdit(engine, Color.GREEN);

        assertFalse(history.hasNext());
        assertNull(history.next());
        // Here original(false) returns the green state, and one step back reaches red.
        assertEquals(Color.GREEN, history.original(false).getPixel(0, 0));
        assertEquals(Color.RED, history.previous().getPixel(0, 0));
    }

    @Test
    public void cancelGoesBackToTheStateTheToolStartedFrom() throws Exception {
        EditEngine engine = new EditEngine(RuntimeEnvironment.getApplication());
        engine.loadImage(photo(Color.RED));
        engine.getEditBitmap().getBitmap().eraseColor(Color.BLUE);
        engine.apply(engine.getEditBitmap().getBitmap());
        assertTrue(engine.isModified());

        // Reset drops the unconfirmed blue edit and goes back to the red that was loaded.
        engine.reset();

        assertFalse(engine.isModified());
        assertEquals(Color.RED, engine.getEditBitmap().getBitmap().getPixel(5, 5));
    }

    @Test
    public void stampsAreDrawnIntoTheSavedPhoto() throws Exception {
        EditEngine engine = new EditEngine(RuntimeEnvironment.getApplication());
        engine.loadImage(photo(Color.WHITE));
        // Same size as the photo, so display and photo coordinates match one to one.
        engine.setDispViewSize(64, 48);
        Bitmap stamp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.BLACK);
        assertTrue(engine.addStamp(stamp));

        Bitmap out = engine.saveToBitmap();

        // the stamp sits in the middle of the photo, the corners stay white
        assertEquals(Color.BLACK, out.getPixel(32, 24));
        assertEquals(Color.WHITE, out.getPixel(1, 1));
    }
}
