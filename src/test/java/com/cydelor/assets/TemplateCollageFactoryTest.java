package com.cydelor.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.cydelor.collage.CollageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCollageFactoryTest {

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void threePhotosComposeIntoAShippedTemplate() {
        Context context = RuntimeEnvironment.getApplication();
        List<TemplateCollage> templates = TemplateCollageFactory.getTemplateCollages(context, 3);

        assertEquals(1, templates.size());
        TemplateCollage template = templates.get(0);
        assertEquals(3, template.getCellsCount());
        assertNotNull(template.createBitmapScaledByDPI("thumb.png"));

        CollageView view = new CollageView(context);
        view.setCollage(template);
        view.setImage(new Bitmap[]{solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE)});
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 720);
        Bitmap saved = view.save();

        // A 3:4 template: the first photo fills the left half, the other two the right half.
        assertEquals(1440, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(270, 720));
        assertEquals(Color.GREEN, saved.getPixel(810, 360));
        assertEquals(Color.BLUE, saved.getPixel(810, 1080));
    }
}
