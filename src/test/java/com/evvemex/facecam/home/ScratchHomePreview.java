package com.evvemex.facecam.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvemex.facecam.R;
import com.evvemex.facecam.home.widget.HomeBtnItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchHomePreview {
    @Test
    public void preview() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(R.layout.activity_main);
        int[] ids = {R.id.item_one_line_one, R.id.item_one_line_two, R.id.item_one_line_three, R.id.item_two_line_one, R.id.item_two_line_two};
        int[] img = {R.drawable.ic_mainact_gallery_normal, R.drawable.main_btn_simple, R.drawable.ic_mainact_collage_normal, R.drawable.ic_mainact_challenge_normal, R.drawable.ic_mainact_shop_normal};
        int[] txt = {R.string.mainact_str_edit, R.string.simple_name, R.string.home_btn_collage, R.string.mainact_str_challenge, R.string.mainact_str_shop};
        for (int i = 0; i < ids.length; i++) {
            HomeBtnItem item = (HomeBtnItem) a.findViewById(ids[i]);
            item.setImage(img[i]);
            item.setText(txt[i]);
        }
        ((HomeBtnItem) a.findViewById(ids[0])).setNewImage(R.drawable.tag_new);
        a.findViewById(R.id.item_two_line_three_rl).setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("/tmp/shell/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
