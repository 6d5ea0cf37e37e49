package com.evvemex.facecam.simple;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evvemex.facecam.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.melmemex.util.StorageUtil;

import com.evvemex.facecam.AppConfig;
import com.melmemex.filter.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The makeup job: a picked photo in which the engine finds no face, the face marked by the user,
 * the shipped template applied to it and the result saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest {

    private static final int SKIN = 0xFFC8A890;

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    private static int shownCentre(Activity activity) {
        ImageView shown = (ImageView) activity.findViewById(R.id.iv_display);
        if (!(shown.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bmp = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void marksTheFaceAppliesTheTemplateAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        com.melmemex.faceeditor.AppConfig.getInstance().appContext = app;
        FilterFactory.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "portrait.jpg");
        Bitmap bmp = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(SKIN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MakeupActivity.class).putExtra("path", photo.getPath())
                .putExtra(MakeupActivity.KEY_FROM_ACTIVITY, MakeupActivity.FROM_GALLERY_ACTIVITY);
        final MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();

        // the stand-in engine finds no face, so the screen asks the user to mark it
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm) != null);
        Dialog noFace = ShadowDialog.getLatestDialog();
        noFace.findViewById(R.id.alter_dialog_confirm).performClick();
        Intent mark = shadowOf(activity).getNextStartedActivity();
        assertEquals(MKFacePointActivity.class.getName(), mark.getComponent().getClassName());

        MKFacePointActivity marking = Robolectric.buildActivity(MKFacePointActivity.class, mark).setup().get();
        marking.findViewById(R.id.face_point_confirm).performClick();
        Intent marked = shadowOf(marking).getResultIntent();
        FaceInfo face = marked.getParcelableExtra("mk_face_info");
        assertNotNull(face);

        shadowOf(activity).receiveResult(mark, Activity.RESULT_OK, marked);
        waitFor(() -> shownCentre(activity) != 0 && shownCentre(activity) != SKIN);
        assertNotEquals(SKIN, shownCentre(activity));

        String[] before = new File(StorageUtil.DIRECTORY).list();
        activity.findViewById(R.id.iv_simple_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] saved = new File(StorageUtil.DIRECTORY).list();
        assertTrue(saved != null && saved.length == (before == null ? 0 : before.length) + 1);
    }
}
