package com.melmemex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.melmemex.gles.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the filters in assets are listed by category, and a chosen one is set on a photo. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Test
    public void filtersLoadByCategoryAndOneIsSetOnAPhoto() {
        Context context = RuntimeEnvironment.getApplication();
        FilterFactory.init(context);
        List<String> names = new ArrayList<>();
        for (Filter filter : FilterFactory.getFilters()) {
            names.add(filter.getPath());
        }
        // category order, then name order; "adjust" has no thumbnail and is no list entry
        assertEquals("[filters/origin/origin, filters/default/Girly, filters/default/purity,"
                + " filters/default/violet, filters/sun/Sunny]", names.toString());
        assertEquals("default/violet", FilterFactory.getFilters().get(3).toString());
        assertTrue(FilterFactory.isOriginalFilter(FilterFactory.getFilters().get(0)));
        assertEquals(FilterFactory.getCategory().size(), 8);

        Filter violet = FilterFactory.getFilters().get(3);
        assertEquals("Violet", violet.getName());
        assertEquals(3, violet.getParamsCount());
        assertEquals(0.8f, violet.getPercent(), 1e-6);
        assertTrue(violet.getFragmentShader().contains("uniform vec3 tint;"));
        assertTrue(violet.getThumbnail().getWidth() > 0);
        assertTrue(FilterProgramFactory.createFilterProgram(FilterFactory.getFilters().get(4))
                instanceof FilterRotateProgram);

        // chosen in the photo view, as the editor does
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterView view = new FilterView(activity);
        activity.setContentView(view);
        view.setImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.setFilter(violet);
        assertEquals(violet, view.getFilter());
        assertEquals(64, view.getImageWidth());

        FilterEngine engine = new FilterEngine(context);
        engine.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        engine.setFilter(violet, 0);
        Texture out = engine.process();
        assertEquals(40, out.getWidth());
        assertEquals(30, out.getHeight());
        engine.setRotaion(90, false);
        out = engine.process();
        assertEquals(30, out.getWidth());
        assertEquals(40, out.getHeight());
        engine.recycle();
    }
}
