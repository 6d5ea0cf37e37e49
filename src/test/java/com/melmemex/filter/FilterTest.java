/*
 * Checks the filter catalogue and its views under Robolectric. FilterFactory.init reads the
 * filters from the assets once AppConfig has the application context. A FilterRecyclerAdapter then
 * fills a FilterListView strip and reports a tapped filter to a listener, which the test wires
 * either to a FilterView or to a captured index. FilterEngine turns a bitmap into a texture whose
 * sides follow the rotation that was set. The cover test feeds FilterView.setCoverImage and
 * showCover a missing file, plain JPEGs and aspects that force a cut.
 */
package com.melmemex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.ui.FilterListView;
import com.melmemex.filter.ui.FilterRecyclerAdapter;
import com.melmemex.filter.ui.IRecommendResource;
import com.melmemex.gles.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The filter list loads the filters in assets by category, and the one chosen is set on a photo. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void filtersLoadByCategoryAndTheChosenOneIsSetOnAPhoto() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test that initialises the factory sets this context first; the cover test uses no
        // factory and leaves it alone.
        com.evvemex.facecam.AppConfig.getInstance().appContext = activity.getApplicationContext();
        FilterFactory.init(activity);
        List<String> paths = new ArrayList<>();
        // Paths are collected in the factory's list order, which the assert below pins down.
        for (Filter filter : FilterFactory.getFilters()) {
            paths.add(filter.getPath());
        }
        // category order, then name order; "adjust" has no thumbnail and is no list entry
        assertEquals("[filters/origin/origin, filters/default/Girly, filters/default/purity,"
                + " filters/default/violet, filters/sun/Sunny]", paths.toString());
        // Index 3 is Violet, per the order just asserted.
        Filter violet = FilterFactory.getFilters().get(3);
        assertEquals("Violet", violet.getName());
        assertEquals(0.8f, violet.getPercent(), 1e-6);
        // Index 4, filters/sun/Sunny, gets the rotating program.
        assertTrue(FilterProgramFactory.createFilterProgram(FilterFactory.getFilters().get(4))
                instanceof FilterRotateProgram);

        // the photo and the filter strip, as the editor lays them out
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        final FilterView photo = new FilterView(activity);
        FilterListView strip = new FilterListView(activity);
        screen.addView(photo, new LinearLayout.LayoutParams(320, 240));
        screen.addView(strip, new LinearLayout.LayoutParams(320, 100));
        activity.setContentView(screen);
        // A 64 x 48 image; the photo later reports that width back.
        photo.setImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Only a selected filter is acted on, by setting it on the photo; the other callbacks do
        // nothing.
        strip.setAdapter(new FilterRecyclerAdapter(activity, "", new FilterRecyclerAdapter.OnFilterSelectedListener() {
            public void onFilterSelectedListener(int index, Filter filter) {
                photo.setFilter(filter);
            }
            public void onFavoriteAdded() {
            }
            public void requestRecommendResource(IRecommendResource recommend) {
            }
            public void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener) {
            }
            public void downloadResourcePage(ResourceInfo info, ResourceDownloadListener listener) {
            }
        }, 0, strip));
        // Idling lets the strip lay out its items, so the layout manager can return the view at a
        // position.
        ShadowLooper.idleMainLooper();
        // With no recommended packages, adapter position 3 is filter 3, Violet; the click goes to
        // the item's first child.
        View item = strip.getmRecyclerView().getLayoutManager().findViewByPosition(3);
        ((ViewGroup) item).getChildAt(0).performClick();
        assertEquals(violet, photo.getFilter());
        assertEquals(64, photo.getImageWidth());

        // turning the photo a quarter swaps the output's sides
        FilterEngine engine = new FilterEngine(activity);
        // A 40 x 30 image with Violet; unrotated, the output keeps its width of 40.
        engine.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        engine.setFilter(violet, 0);
        Texture out = engine.process();
        assertEquals(40, out.getWidth());
        // A 90-degree turn swaps the sides, so the output becomes 30 x 40.
        engine.setRotaion(90, false);
        out = engine.process();
        assertEquals(30, out.getWidth());
        assertEquals(40, out.getHeight());
        engine.recycle();
    }

    @Test
    public void aFilterPickedAfterRecommendedPackagesIsReportedByItsFilterIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.evvemex.facecam.AppConfig.getInstance().appContext = activity.getApplicationContext();
        FilterFactory.init(activity);
        FilterListView strip = new FilterListView(activity);
        activity.setContentView(strip, new ViewGroup.LayoutParams(1000, 100));
        // Single-element arrays let the anonymous listener hand the recommendation callback and
        // the picked index back to the test.
        final IRecommendResource[] recommend = new IRecommendResource[1];
        final int[] picked = {-1};
        strip.setAdapter(new FilterRecyclerAdapter(activity, "", new FilterRecyclerAdapter.OnFilterSelectedListener() {
            public void onFilterSelectedListener(int index, Filter filter) {
                picked[0] = index;
            }
            public void onFavoriteAdded() {
            }
            public void requestRecommendResource(IRecommendResource r) {
                recommend[0] = r;
            }
            public void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener) {
            }
            public void downloadResourcePage(ResourceInfo info, ResourceDownloadListener listener) {
            }
        }, 0, strip));
        List<ResourceInfo> packages = new ArrayList<>();
        ResourceInfo warm = new ResourceInfo(ResourceInfo.SHOP_RESOURCE_CATE_FILTER, "Warm");
        warm.title = "Warm";
        packages.add(warm);
        // Handing over one filter package through the captured callback puts it ahead of the
        // filters in the strip.
        recommend[0].onShopResourceInfoAttached(packages, ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
        ShadowLooper.idleMainLooper();
        // the package is first, so Violet (filter 3) is at position 4
        View item = strip.getmRecyclerView().getLayoutManager().findViewByPosition(4);
        ((ViewGroup) item).getChildAt(0).performClick();
        // The listener gets filter index 3, not adapter position 4.
        assertEquals(3, picked[0]);
    }

    @Test
    public void aCoverIsShownOverThePhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterView photo = new FilterView(activity);
        activity.setContentView(photo, new ViewGroup.LayoutParams(320, 240));
        // one that cannot be read is skipped
        photo.setCoverImage(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg")));
        photo.showCover();
        assertEquals(null, photo.coverView.getDrawable());

        // a photo fills the view
        File jpeg = new File(activity.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setCoverImage(Uri.fromFile(jpeg));
        photo.showCover();
        ShadowLooper.idleMainLooper();
        // The cover view takes the photo view's full 320 x 240.
        assertEquals(320, photo.coverView.getWidth());
        assertEquals(240, photo.coverView.getHeight());

        // one already at the aspect is shown as it is
        File square = new File(activity.getCacheDir(), "square.jpg");
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // At aspect 1 a 48 x 48 photo needs no cut, and the shown bitmap is still live, not
        // recycled.
        photo.setAspect(1f);
        photo.setCoverImage(Uri.fromFile(square));
        photo.showCover();
        assertFalse(((BitmapDrawable) photo.coverView.getDrawable()).getBitmap().isRecycled());

        // a 4:3 one at a 9:16 aspect is cut to 16:9, as is a 3:4 one to 9:16
        File tall = new File(activity.getCacheDir(), "tall.jpg");
        try (FileOutputStream out = new FileOutputStream(tall)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setAspect(9f / 16);
        photo.setCoverImage(Uri.fromFile(jpeg));
        photo.showCover();
        Bitmap shown = ((BitmapDrawable) photo.coverView.getDrawable()).getBitmap();
        // The 64 x 48 photo is cut so that its height is the width times 9 / 16; for a width of 64
        // that is 36.
        assertEquals(shown.getWidth() * 9 / 16, shown.getHeight());
        photo.setCoverImage(Uri.fromFile(tall));
        photo.showCover();
        shown = ((BitmapDrawable) photo.coverView.getDrawable()).getBitmap();
        // The 48 x 64 photo is cut the other way, with width equal to height times 9 / 16; for a
        // height of 64 that is 36.
        assertEquals(shown.getHeight() * 9 / 16, shown.getWidth());
    }
}
