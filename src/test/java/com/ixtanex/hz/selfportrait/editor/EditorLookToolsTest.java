/*
 * Drives the whole editor screen the way a user does, from picking a photo to confirming a tool. A
 * synthetic face photo is written to fake storage and opened in EditorActivity, and a tool is
 * tapped in the main list. The test then waits for that tool's view to become
 * activity.mEditorView, works its controls, and confirms back to the main view. Face tools first
 * show a dialog and need a result from FacePointActivity, which markFace supplies with boxes that
 * match the drawn face. Each test checks pixels of the engine's edit bitmap and the index of the
 * shared EditorHistory singleton, which clearHistory resets after every test.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evvemex.facecam.editor.advance.EditorActivity;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.melmemex.faceeditor.R;
import com.melmemex.filter.FilterSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's look tools (filters, frames, crop) and its face slider tools (face whiten, face colour,
 * enlarge eyes, bright eyes, dark circles, eye bags, teeth, freckles, nose, slim), each chosen from the
 * editor's main screen as the user does, used and confirmed: the photo changes and the history has the
 * step. Native graphics, as EditorActivityTest: the screens' panel animations run to their end there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLookToolsTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;
    /**
     * This is a process-wide singleton, so its index carries over between tests unless
     * clearHistory resets it.
     */
    private final EditorHistory history = EditorHistory.getInstance();
    /** The phone's storage, one for all the tests: the app's file provider keeps the folders that it saw first. */
    private static Path storage;

    /**
     * Polls up to 100 rounds. Each round advances the main looper's clock by 100 ms and also
     * sleeps 20 ms of real time, so work off the looper gets wall time too. The final assert fails
     * the test if the condition never held.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Before
    public void openPhoto() throws Exception {
        // Created only on the first test; later tests point Environment at the same folder.
        if (storage == null) {
            storage = RuntimeEnvironment.getTempDirectory().create("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // a drawn face on a light ground: dark eyes and shadows below them, a nose, lips with teeth, a freckle
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(230, 235, 240));
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        canvas.drawOval(120, 60, 280, 260, paint);
        paint.setColor(Color.rgb(170, 60, 70));
        canvas.drawOval(184, 202, 217, 219, paint);
        int shadow = Color.rgb(170, 120, 105);
        // Each row is left, top, right, bottom, colour: the two under-eye shadows, the two eyes,
        // the nose, the teeth and the freckle. They are drawn after the face and lips, so they sit
        // on top.
        int[][] parts = {{150, 145, 171, 151, shadow}, {230, 145, 251, 151, shadow}, {156, 126, 164, 134, Color.BLACK},
                {236, 126, 244, 134, Color.BLACK}, {195, 150, 206, 191, Color.rgb(175, 125, 95)},
                {192, 207, 209, 214, Color.rgb(225, 210, 160)}, {184, 94, 187, 97, Color.rgb(120, 80, 60)}};
        for (int[] part : parts) {
            paint.setColor(part[4]);
            canvas.drawRect(part[0], part[1], part[2], part[3], paint);
        }
        // a photo of the phone's storage, as the gallery hands it
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("shareActivityCallFromGallery", 2);
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
        // Index 0 means the opened photo has become the first history entry, so each confirmed
        // tool below adds one.
        idleUntil(() -> history.getIndex() == 0);
    }

    @After
    public void clearHistory() {
        history.clear();
    }

    private Bitmap photo() {
        // The engine's current edit bitmap, which tools draw into and which each confirm replaces.
        return activity.mEditorView.engine.getEditBitmap().getBitmap();
    }

    /** Taps the tool of the mode in the main screen's list. */
    private void tapTool(int mode) {
        // Child i of the list is taken to be the tool in row i of EditorViewMain.TOOLS. When no
        // row has the mode, nothing is clicked and the caller's wait then fails.
        ViewGroup tools = (ViewGroup) activity.mEditorView.findViewById(R.id.editor_main_tool_list);
        for (int i = 0; i < EditorViewMain.TOOLS.length; i++) {
            if (EditorViewMain.TOOLS[i][0] == mode) {
                tools.getChildAt(i).performClick();
            }
        }
    }

    private <T extends EditorViewBase> T openTool(int mode, final Class<T> tool) throws Exception {
        tapTool(mode);
        // The click only schedules the switch, so this waits until the tool's view is both current
        // and attached before handing it back.
        idleUntil(() -> tool.isInstance(activity.mEditorView) && activity.mEditorView.isAttachedToWindow());
        return tool.cast(activity.mEditorView);
    }

    private void confirm() throws Exception {
        activity.mEditorView.findViewById(R.id.editor_button_confirm).performClick();
        // Confirming swaps the tool's view back for the main view; waiting for that keeps the next
        // tapTool from landing on a stale view.
        idleUntil(() -> activity.mEditorView instanceof EditorViewMain && activity.mEditorView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the main screen's panels come in
    }

    /** Plays the GL host that Robolectric lacks: the surface is created and sized, as GLSurfaceView's thread does. */
    private static FilterSurface glHost(View view) {
        // Depth-first search: the first FilterSurface found is set up with null GL objects and its
        // laid-out size, and null is returned if the tree has none. The callers ignore the result.
        if (view instanceof FilterSurface) {
            FilterSurface surface = (FilterSurface) view;
            surface.onSurfaceCreated(null, null);
            surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
            return surface;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FilterSurface surface = glHost(((ViewGroup) view).getChildAt(i));
                if (surface != null) {
                    return surface;
                }
            }
        }
        return null;
    }

    @Test
    public void aChosenFilterIsRenderedIntoThePhoto() throws Exception {
        // Mode 4 opens EditorViewFilter.
        EditorViewFilter filter = openTool(4, EditorViewFilter.class);
        glHost(filter);
        // Clicks the first child of the item at adapter position 3. The engine records that filter
        // under the name asserted below.
        View item = filter.mFilterRecyclerView.getmRecyclerView().getLayoutManager().findViewByPosition(3);
        ((ViewGroup) item).getChildAt(0).performClick();

        confirm();

        // the filter's rendering (GL, no pixels here) is the photo now, in the history
        assertEquals(1, history.getIndex());
        // A filter leaves the photo's size at 400 by 300.
        assertEquals(400, photo().getWidth());
        assertEquals("Violet", activity.mEditorView.engine.mSaveFilterName);
    }

    @Test
    public void aFrameMakesThePhotoSquare() throws Exception {
        // Mode 16 opens EditorViewFrame; the first entry of its bottom list is chosen.
        EditorViewFrame frame = openTool(16, EditorViewFrame.class);
        glHost(frame);
        ViewGroup blurList = (ViewGroup) frame.findViewById(R.id.ll_editor_frame_bottom_list_container);
        ((ViewGroup) ((ViewGroup) blurList.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();

        confirm();

        assertEquals(1, history.getIndex());
        assertEquals(400, photo().getWidth());
        // The frame pads the 400 by 300 photo out to a square on its longer side, giving 400 by
        // 400.
        assertEquals(400, photo().getHeight());
    }

    @Test
    public void aSquareCropKeepsTheMiddleOfThePhoto() throws Exception {
        // Mode 5 opens EditorViewCrop; the 1:1 button sets a square crop.
        openTool(5, EditorViewCrop.class);
        activity.mEditorView.findViewById(R.id.btn_crop_1_1).performClick();

        confirm();

        assertEquals(1, history.getIndex());
        // The largest centred square of a 400 by 300 photo is 300 by 300, cut from x 50 to 350.
        assertEquals(300, photo().getWidth());
        assertEquals(300, photo().getHeight());
    }

    @Test
    public void aSquareCropIsMadeSmallerByDraggingItsBottomEdge() throws Exception {
        openTool(5, EditorViewCrop.class);
        activity.mEditorView.findViewById(R.id.btn_crop_1_1).performClick();
        // the photo fits the crop view inside a padding of half the touch slop; the square's bottom edge is the photo's
        View crop = activity.mEditorView.getChildAt(0);
        float pad = 12 * crop.getResources().getDisplayMetrics().density;
        // Fit scale of the photo in the padded view. After the 1:1 button the square is as tall as
        // the photo, so its bottom edge sits 150 photo pixels (150 * scale on screen) below the
        // view's centre.
        float scale = Math.min((crop.getWidth() - 2 * pad) / 400, (crop.getHeight() - 2 * pad) / 300);
        float x = crop.getWidth() / 2f, bottom = crop.getHeight() / 2f + 150 * scale;
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
        // Dragging the edge up 50 * scale on screen is 50 photo pixels, so the 300 square should
        // become 250, checked to within one pixel either way.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, bottom - 50 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bottom - 50 * scale, 0));

        confirm();

        assertEquals(1, history.getIndex());
        assertEquals(250, photo().getHeight(), 1);
        // The crop stays square, so the width follows the height.
        assertEquals(photo().getHeight(), photo().getWidth(), 1);
    }

    /** Taps a face tool: no face is found by itself, so the editor has it marked on the face point screen. */
    private void markFace(int mode) throws Exception {
        tapTool(mode);
        // Runs the click so the dialog appears before its confirm button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.evvemex.facecam.R.id.alter_dialog_confirm).performClick();
        Intent located = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (located.getComponent() == null) { // the storage permission asked on resume
            located = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        assertEquals(FacePointActivity.class.getName(), located.getComponent().getClassName());
        // The boxes match the drawn photo: the face oval, boxes round the two black eye squares,
        // and the mouth round the lips.
        FaceInfo face = new FaceInfo();
        face.face = new Rect(120, 60, 280, 260);
        face.eye1 = new Rect(150, 120, 170, 140);
        face.eye2 = new Rect(230, 120, 250, 140);
        face.mouth = new Rect(180, 200, 220, 220);
        // Pausing and stopping before the result, then restarting and resuming, follows the
        // lifecycle of coming back from another screen. The request's target_mode is echoed back
        // so the editor opens that tool.
        controller.pause().stop();
        shadowOf(activity).receiveResult(located, Activity.RESULT_OK, new Intent().putExtra("face_info", face)
                .putExtra("target_mode", located.getIntExtra("target_mode", 0)));
        controller.restart().resume();
    }

    @Test
    public void faceToolsWorkOnTheFaceThatWasLocated() throws Exception {
        // Mode 6 is the face whiten tool, which the editor opens by itself once the face result
        // comes back.
        markFace(6);

        // face whiten, its slider moved and let go
        idleUntil(() -> activity.mEditorView instanceof EditorViewFaceWhiten && activity.mEditorView.isAttachedToWindow());
        // (200, 100) is skin inside the face oval, clear of the eyes, nose and mouth.
        int cheek = photo().getPixel(200, 100);
        slide(80);
        assertTrue(Color.blue(photo().getPixel(200, 100)) > Color.blue(cheek));
        confirm();
        assertEquals(1, history.getIndex());
        // The engine keeps the slider value as text.
        assertEquals("80", activity.mEditorView.engine.mSaveWhiteProgress);

        // face colour warms the face only
        openTool(15, EditorViewFaceColor.class);
        cheek = photo().getPixel(200, 100);
        // (20, 20) lies outside the face oval, on the light ground.
        int background = photo().getPixel(20, 20);
        slide(100);
        assertTrue(Color.red(photo().getPixel(200, 100)) > Color.red(cheek));
        assertEquals(background, photo().getPixel(20, 20));
        confirm();
        assertEquals(2, history.getIndex());

        // enlarge eyes: the dark eye grows over the skin beside it
        openTool(8, EditorViewEnlargeEyes.class);
        // (160, 130) is the centre of the left black eye (x 156 to 164). (165, 130) is skin just
        // to its right, so the two differ before the slide.
        int eye = photo().getPixel(160, 130);
        assertNotEquals(eye, photo().getPixel(165, 130));
        slide(80);
        // After enlarging, the skin pixel has the eye's colour, so the eye has spread over it.
        assertEquals(eye, photo().getPixel(165, 130));
        confirm();
        assertEquals(3, history.getIndex());
        assertEquals("80", activity.mEditorView.engine.mSaveBigEyeProgress);
    }

    @Test
    public void faceFeatureToolsChangeTheirPartOfTheFaceOnly() throws Exception {
        // Mode 9 is bright eyes, the first row of the table below, which the editor opens after
        // the face is marked.
        markFace(9);
        // bright eyes, dark circles, eye bags, teeth, freckles, nose and slim: each lightens its point (an eye, the
        // shadow below it, the teeth, the freckle, the nose's side, the jaw's edge before the light ground) and
        // changes nothing outside its box
        int[][] tools = {{9, 160, 130, 147, 117, 254, 144}, {10, 160, 148, 141, 141, 260, 158},
                {11, 160, 148, 141, 141, 260, 158}, {17, 200, 210, 192, 207, 209, 214}, {18, 185, 95, 184, 94, 187, 97},
                {19, 204, 170, 180, 144, 221, 197}, {7, 250, 230, 0, 131, 400, 300}};
        // Rows are tool mode, a probe point x and y, and a box left, top, right, bottom. For
        // example the teeth row probes (200, 210) inside the teeth rect, and its box is that same
        // rect.
        for (int i = 0; i < tools.length; i++) {
            int[] tool = tools[i];
            // The first tool was already opened by markFace, so only later rows tap their tool.
            if (i > 0) {
                tapTool(tool[0]);
            }
            idleUntil(() -> !(activity.mEditorView instanceof EditorViewMain)
                    && activity.mEditorView.isAttachedToWindow());
            // A copy, so the comparison still holds if the tool draws into the same bitmap object.
            Bitmap before = photo().copy(Bitmap.Config.ARGB_8888, false);
            slide(100);
            assertTrue(lightness(photo().getPixel(tool[1], tool[2])) > lightness(before.getPixel(tool[1], tool[2])));
            Rect part = new Rect(tool[3], tool[4], tool[5], tool[6]);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 400; x++) {
                    // Rect.contains leaves out the right and bottom edges, so pixels on those
                    // lines must stay unchanged too.
                    assertTrue(part.contains(x, y) || photo().getPixel(x, y) == before.getPixel(x, y));
                }
            }
            confirm();
            // History index i + 1: every row's confirm adds exactly one entry after the photo's
            // own.
            assertEquals(i + 1, history.getIndex());
        }
    }

    private static int lightness(int color) {
        // The sum of the three channels, from 0 for black to 765 for white; alpha is ignored.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    private void slide(int progress) {
        // The seek bar is looked up inside the current tool view, so only tools whose layout has
        // this id can be driven this way.
        SeekBar strength = (SeekBar) activity.mEditorView.findViewById(R.id.editor_trim_seek);
        // A progress set from code is not a user release. The tool's onStopTrackingTouch is called
        // directly, because that is where the tools apply the value, and the current view must
        // implement the listener for the cast to work.
        strength.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) activity.mEditorView).onStopTrackingTouch(strength);
    }
}
