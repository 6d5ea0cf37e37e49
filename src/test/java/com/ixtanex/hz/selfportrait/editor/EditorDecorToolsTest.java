/*
 * Drives the photo editor under Robolectric the way a user would. openEditor writes a flat
 * skin-coloured 120 x 80 PNG, starts EditorActivity on it and waits until the edit history reaches
 * index 0. chooseTool taps an entry of the main tool list and waits for that tool's panel. confirm
 * presses the panel's confirm button, waits for history index 1 and the main screen, and hands
 * back the engine's edited bitmap. Strokes are sent as timed touch events, and differs compares a
 * result against the flat colour; the centring tests instead work on a bare CtrlTransWidget with
 * no activity.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydelor.common.ui.editor.CtrlTransEditorView;
import com.cydelor.common.ui.editor.CtrlTransWidget;
import com.cydelor.common.ui.editor.TransformDisplay;
import com.cydelor.particlelib.BZParticleUtil;
import com.evvemex.facecam.editor.advance.EditorActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.graffiti.GraffitiView;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's drawing and decoration tools, each chosen from the main screen's list as the user
 * does: graffiti, particles, text (with its blurred text screen and a font) and stamps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetFolders.class)
public class EditorDecorToolsTest {

    /**
     * Flat colour of the test photo; any result pixel not exactly equal to it shows that a tool
     * drew there.
     */
    private static final int SKIN = Color.rgb(200, 160, 140);

    /**
     * Runs after each test because the history is a shared singleton, and openEditor and confirm
     * wait for its index to be exactly 0 and then 1, which only holds when each test starts from
     * an empty history.
     */
    @After
    public void clearHistory() {
        EditorHistory.getInstance().clear();
    }

    /**
     * Polls done up to 100 times, each round advancing the paused main looper by 100 ms of clock
     * and sleeping 20 ms of real time so work on other threads can post back. The loop stops as
     * soon as done is true; if it is still false after the last round, the final assert fails the
     * test instead of letting it hang.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The gallery hands a photo to the editor, which opens on its main screen. */
    private static EditorActivity openEditor() throws Exception {
        // The 120 x 80 size is what the particle test later expects the read-back frame to have.
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(SKIN);
        File photo = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Built as the gallery's hand-off: the photo's file Uri as data plus the extra the gallery
        // passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("shareActivityCallFromGallery", 2);
        // Granted before setup, so the activity already holds both storage permissions when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Index 0 means the loaded photo is the history's first entry; tools are only chosen after
        // that.
        idleUntil(() -> EditorHistory.getInstance().getIndex() == 0);
        return activity;
    }

    /** Taps the tool at this place of the main screen's list and waits for its panel. */
    private static void chooseTool(final EditorActivity activity, int place, final Class<?> panel) throws Exception {
        // place is a child index among the list's laid-out views: 2 opens stamps, 4 text, 5
        // graffiti and 6 particles in the tests below.
        ViewGroup tools = (ViewGroup) activity.mEditorView.findViewById(R.id.editor_main_tool_list);
        tools.getChildAt(place).performClick();
        // The panel counts as ready once mEditorView has been replaced by an instance of the
        // expected class and attached to the window; the 400 ms that follow let its posted layout
        // work run before the test touches it.
        idleUntil(() -> panel.isInstance(activity.mEditorView) && activity.mEditorView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Confirms the tool and waits until its result is the history's next step. */
    private static Bitmap confirm(EditorActivity activity) throws Exception {
        // Waiting for index 1 assumes this tool's result is the only step since openEditor. The
        // second wait covers the switch back to the main screen, whose engine then holds the
        // result.
        activity.mEditorView.findViewById(R.id.editor_button_confirm).performClick();
        idleUntil(() -> EditorHistory.getInstance().getIndex() == 1);
        idleUntil(() -> activity.mEditorView instanceof EditorViewMain);
        return activity.mEditorView.engine.getEditBitmap().getBitmap();
    }

    /**
     * Down time and event time are both now and meta state is 0; the event goes straight to the
     * given view, so no hit testing on the window takes place.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Draws one horizontal stroke at height y: a down at x 20, six moves at x 40, 60, 80, 100, 120
     * and 140, and an up at x 140.
     */
    private static void stroke(View view, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 40; x <= 140; x += 20) {
            Thread.sleep(60); // the brush stamps at most every 50 ms
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, 140, y);
    }

    /**
     * Returns true at the first pixel not exactly equal to color; a bitmap wholly of that colour,
     * or one with no pixels, gives false.
     */
    private static boolean differs(Bitmap bmp, int color) {
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (bmp.getPixel(x, y) != color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void graffitiDrawsWithTheBrushAndUndoRedoStepThroughStrokes() throws Exception {
        EditorActivity activity = openEditor();
        chooseTool(activity, 5, EditorViewGraffiti.class);
        GraffitiView canvas = (GraffitiView) activity.mEditorView.findViewById(R.id.graffitiview);
        // Vertical middle of the canvas; the stroke is drawn along this row and every pixel check
        // uses it.
        float y = canvas.getHeight() / 2f;

        stroke(canvas, y);
        // Undo after one stroke: x 80 lies inside the stroke's span of 20 to 140, yet the canvas
        // there is back to the photo's colour.
        activity.mEditorView.findViewById(R.id.graffiti_previous_iv).performClick();
        assertEquals(SKIN, canvas.getGraffitiBitmap().getPixel(80, (int) y));
        // Redo restores the stroke, so confirm bakes it into the photo.
        activity.mEditorView.findViewById(R.id.graffiti_next_iv).performClick();
        Bitmap result = confirm(activity);

        // the blue brush is stamped along the stroke on the photo, drawn at the canvas's size
        assertEquals(canvas.getWidth(), result.getWidth());
        // On the skin colour red is 200 and blue 140, so blue exceeding red at x 80 can only come
        // from the brush.
        int drawn = result.getPixel(80, (int) y);
        assertTrue(Color.blue(drawn) > Color.red(drawn));
        // 60 px below the stroke's row the photo is untouched, which shows the brush stays near
        // its path.
        assertEquals(SKIN, result.getPixel(80, (int) y + 60));
    }

    @Test
    public void textTypedOnTheBlurredScreenIsSetInTheChosenFontAndDrawnIn() throws Exception {
        EditorActivity activity = openEditor();
        chooseTool(activity, 4, EditorViewFont.class);
        EditorViewFont text = (EditorViewFont) activity.mEditorView;

        // a tap on the placeholder text in the middle of the photo opens the text screen
        View display = text.mDispView;
        touch(display, MotionEvent.ACTION_DOWN, display.getWidth() / 2f, display.getHeight() / 2f);
        touch(display, MotionEvent.ACTION_UP, display.getWidth() / 2f, display.getHeight() / 2f);
        // Idling lets the tap be handled; the text screen's start is only recorded by Robolectric,
        // so the test builds that screen itself from the recorded intent.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextEditBlurActivity.class.getName(), asked.intent.getComponent().getClassName());

        TextEditBlurActivity screen = Robolectric.buildActivity(TextEditBlurActivity.class, asked.intent).setup().get();
        // The text screen's image view already holds a bitmap once setup returns.
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap());
        EditText edit = (EditText) screen.findViewById(R.id.edittext);
        // The edit box starts with the widget's current text.
        assertEquals(text.getText(), edit.getText().toString());
        edit.setText("Hello");
        screen.findViewById(R.id.btn_crop_sure).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not route results between activities, so the text screen's result
        // intent is handed to the editor through receiveResult, with the request's intent and
        // RESULT_OK.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("Hello", text.getText());

        RecyclerView fonts = (RecyclerView) text.findViewById(R.id.editor_text_recyclerview);
        // Child 1 is the second font shown; choosing it makes dejavu_sans_mono_oblique the
        // adapter's current font.
        fonts.getChildAt(1).performClick();
        assertEquals("dejavu_sans_mono_oblique",
                ((com.ixtanex.hz.selfportrait.editor.font.TextEditAdapter) fonts.getAdapter()).getCurrentFontName());
        // The confirmed photo no longer matches the flat skin colour, because the text has been
        // drawn into it.
        assertTrue(differs(confirm(activity), SKIN));
    }

    /** The shop records a bundled font it hands out in the download order; it stays a bundled font. */
    @Test
    public void aBundledFontInTheDownloadOrderIsListedFromTheAssets() throws Exception {
        // Recorded before the editor opens, so the font list built when the text tool opens
        // already sees the entry; position 0 must still be the bundled dejavu_sans_mono.
        ResourceOrder.add(false, 12, "dejavu_sans_mono_oblique");
        EditorActivity activity = openEditor();
        chooseTool(activity, 4, EditorViewFont.class);
        RecyclerView fonts = (RecyclerView) activity.mEditorView.findViewById(R.id.editor_text_recyclerview);
        assertEquals("dejavu_sans_mono",
                ((com.ixtanex.hz.selfportrait.editor.font.TextEditAdapter) fonts.getAdapter()).getFontName(0));
    }

    /** The text screen may hand back line breaks alone; the text is set without hanging the editor. */
    @Test
    public void textOfLineBreaksAloneIsSetWithoutHangingTheEditor() throws Exception {
        EditorActivity activity = openEditor();
        chooseTool(activity, 4, EditorViewFont.class);
        EditorViewFont text = (EditorViewFont) activity.mEditorView;
        // Sets the text the same way a result from the text screen would; the line breaks are kept
        // as given.
        text.resetText("\n\n");
        assertEquals("\n\n", text.getText());
        // Line breaks alone draw nothing visible, so every pixel of the confirmed photo is still
        // the skin colour.
        assertFalse(differs(confirm(activity), SKIN));
    }

    /** A text widget placed in the middle of a 720 px square photo, outlined or not; gives its display. */
    private static TransformDisplay centredText(boolean outlined) {
        // A widget holding "Hello" with the four middle arguments null; only the outline flag
        // varies between tests.
        CtrlTransWidget widget = new CtrlTransWidget(RuntimeEnvironment.getApplication(), "Hello", null, null, null,
                null, outlined);
        // The same 720 x 720 rectangle serves as both the image and the display area, and CENTER
        // places the widget in its middle, at 360, 360.
        RectF photo = new RectF(0, 0, 720, 720);
        widget.setImageDispRect(photo);
        widget.setDisplayRect(photo, CtrlTransEditorView.CENTER, true);
        return widget.getDisplay();
    }

    private static void assertMiddleAt(TransformDisplay display, float x, float y) {
        // Maps the text's own centre, half its original width and half its original height,
        // through the display matrix; each coordinate must land within 1 px of x and y.
        float[] middle = {display.getOriginalWidth() / 2f, display.getOriginalHeight() / 2f};
        display.getDisplayMatrix().mapPoints(middle);
        assertEquals(x, middle[0], 1);
        assertEquals(y, middle[1], 1);
    }

    @Test
    public void aTextPlacedInTheMiddleOfThePhotoIsDrawnThere() {
        assertMiddleAt(centredText(false), 360, 360);
    }

    @Test
    public void aTextGivenNewWordsAndANewFontStaysInTheMiddle() {
        TransformDisplay display = centredText(false);
        // New words change the text's width, yet the mapped centre has to stay at 360, 360, and
        // again after the typeface changes.
        display.setText("Hello world");
        assertMiddleAt(display, 360, 360);
        display.setTypeface(Typeface.MONOSPACE);
        assertMiddleAt(display, 360, 360);
    }

    @Test
    public void anOutlinedTextGivenANewSizeStaysInTheMiddle() {
        TransformDisplay display = centredText(true);
        // A new size changes the outlined text's measured box; its centre must stay put.
        display.setTextSize(20);
        assertMiddleAt(display, 360, 360);
    }

    @Test
    public void anOutlinedTextGivenANewFontStaysInTheMiddle() {
        TransformDisplay display = centredText(true);
        display.setTypeface(Typeface.MONOSPACE);
        assertMiddleAt(display, 360, 360);
    }

    @Test
    public void aStampChosenFromItsCategoryIsPlacedOnThePhoto() throws Exception {
        EditorActivity activity = openEditor();
        chooseTool(activity, 2, EditorViewStamp.class);

        RecyclerView categories = (RecyclerView) activity.mEditorView.findViewById(R.id.recyclerview_stamp_cate);
        // The first category's stamps are loaded into the stamp list; 300 ms of looper time lets
        // them appear.
        categories.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView stamps = (RecyclerView) activity.mEditorView.findViewById(R.id.stamp_list);
        assertTrue(stamps.getChildCount() > 0);
        // The click goes to the image inside the first stamp's item, not to the item view itself.
        stamps.getChildAt(0).findViewById(R.id.stamp_image).performClick();

        assertTrue(differs(confirm(activity), SKIN));
    }

    @Test
    public void particleStrokesAreKeptTakenBackAndConfirmedIntoTheHistory() throws Exception {
        EditorActivity activity = openEditor();
        chooseTool(activity, 6, EditorViewParticle.class);
        final EditorViewParticle particle = (EditorViewParticle) activity.mEditorView;
        final GLSurfaceView surface = (GLSurfaceView) particle.findViewById(R.id.gl_surface_view);
        // the test plays the GL host Robolectric lacks: the surface comes up on the GL thread
        surface.queueEvent(() -> {
            particle.onSurfaceCreated(null, null);
            particle.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        });

        stroke(surface, surface.getHeight() / 2f);
        // Each stroke is kept as one fragment in BZParticleUtil's static count, so the count goes
        // from 0 to 1 after the first stroke.
        idleUntil(() -> BZParticleUtil.getParticleFragmentSize() == 1);
        // Undo takes the only fragment back, so the count drops to 0.
        particle.findViewById(R.id.particle_previous_iv).performClick();
        idleUntil(() -> BZParticleUtil.getParticleFragmentSize() == 0);
        // A second stroke, at a third of the height, brings the count back to 1 before confirming.
        stroke(surface, surface.getHeight() / 3f);
        idleUntil(() -> BZParticleUtil.getParticleFragmentSize() == 1);

        particle.findViewById(R.id.editor_button_confirm).performClick();
        // A frame is queued on the GL thread after the confirm click, and only then is the history
        // awaited; the confirmed result is read back in that frame.
        surface.queueEvent(() -> particle.onDrawFrame(null));
        idleUntil(() -> EditorHistory.getInstance().getIndex() == 1);
        // the frame read back has the photo's size (its pixels need a real GL to show the sparks)
        Bitmap result = particle.engine.getEditBitmap().getBitmap();
        // 120 x 80 is the size of the photo openEditor wrote.
        assertEquals(120, result.getWidth());
        assertEquals(80, result.getHeight());
    }
}
