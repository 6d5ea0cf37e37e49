package zz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzShotTest {
    @Test
    public void shot() throws Exception {
        com.melmemex.faceeditor.AppConfig.getInstance().appContext = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFC8A890);
        com.melmemex.faceeditor.AppConfig.getInstance().mSparseEditorBmp.put(7, photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacePointActivity.class).putExtra("editoract_uniq_key", 7);
        Activity a = Robolectric.buildActivity(FacePointActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("/tmp/facepoint.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
