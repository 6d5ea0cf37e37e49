/*
 * Opens a 60x40 PNG in the editor and waits until EditorHistory reports index 0 for the loaded
 * photo. It then applies a quarter turn, steps back and forward through the history, and saves.
 * EditorHistory is a process-wide singleton shared by the activity and the test, and clearHistory
 * resets it after each test so indexes start fresh. idleUntil polls the looper for the editor's
 * asynchronous view swaps and its save. The saved file is read back to check that width and height
 * have swapped.
 */
package com.evvemex.facecam.editor.advance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewRotate;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.melmemex.faceeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery hands a photo to the editor; a tool changes it, undo and redo step through
 * the history, and save writes the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    @After
    public void clearHistory() {
        // The singleton outlives the activity, so entries left here would shift getIndex in the
        // next test.
        EditorHistory.getInstance().clear();
    }

    /**
     * Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 20 ms so background
     * threads can progress. The final assertTrue fails the test if the condition still does not
     * hold, instead of letting it carry on.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void openRotateUndoRedoAndSave() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 160, 140));
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG at quality 100 is lossless, so the loaded size and pixels match the bitmap
            // exactly.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("shareActivityCallFromGallery", 2);
        final EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        final EditorHistory history = EditorHistory.getInstance();
        // Index 0 means the opened photo has become the first history entry.
        idleUntil(() -> history.getIndex() == 0);

        // the rotate tool from the main screen's list, a quarter turn, confirmed
        ViewGroup tools = (ViewGroup) activity.mEditorView.findViewById(R.id.editor_main_tool_list);
        // Depends on the list's order: the ninth child is clicked.
        tools.getChildAt(8).performClick();
        // Waits until the rotate view has replaced the main view and is attached, before its
        // buttons are looked up.
        idleUntil(() -> activity.mEditorView instanceof EditorViewRotate && activity.mEditorView.isAttachedToWindow());
        activity.mEditorView.findViewById(R.id.btn_rotate_right).performClick();
        activity.mEditorView.findViewById(R.id.editor_button_confirm).performClick();
        idleUntil(() -> activity.mEditorView instanceof EditorViewMain && activity.mEditorView.isAttachedToWindow());
        // The confirmed turn adds one entry, taking the index from 0 to 1.
        assertEquals(1, history.getIndex());

        // Previous steps back one entry and next steps forward one. The asserts follow each click
        // with no idle in between, so the index changes during the click itself.
        activity.mEditorView.findViewById(R.id.base_previous_iv).performClick();
        assertEquals(0, history.getIndex());
        activity.mEditorView.findViewById(R.id.base_next_iv).performClick();
        assertEquals(1, history.getIndex());

        activity.mEditorView.findViewById(R.id.editor_main_save).performClick();
        // The first file listed is taken, so the directory must hold only this save.
        final File dir = new File(StorageUtil.getCameraDirectory());
        idleUntil(() -> dir.list() != null && dir.list().length > 0);
        File saved = dir.listFiles()[0];
        Bitmap result;
        try (FileInputStream in = new FileInputStream(saved)) {
            result = BitmapFactory.decodeStream(in);
        }
        assertNotNull(result);
        // A quarter turn swaps 60x40 to 40x60. Since redo restored the turn, the saved image is
        // the rotated one.
        assertEquals(40, result.getWidth());
        assertEquals(60, result.getHeight());
    }
}
