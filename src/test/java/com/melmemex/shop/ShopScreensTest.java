package com.melmemex.shop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.StampCategoryFactory;
import com.evvemex.facecam.camera.CameraActivity;
import com.google.gson.Gson;
import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;
import com.melmemex.util.SelfieUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's screens as the home screen's shop button opens them, against the stand-in server's
 * resources (filters Warm, free, and Cool, paid).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    private ShopActivity shop;
    private ViewGroup filters;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        filters = (ViewGroup) shop.findViewById(R.id.recyclerview_list);
        waitFor(() -> filters.getChildCount() == 2);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private View row(int index, int id) {
        return filters.getChildAt(index).findViewById(id);
    }

    /** The categories, and the filter list with each resource's name and thumbnail. */
    @Test
    public void listsCategoriesAndResourcesWithThumbnails() throws Exception {
        ViewGroup categories = (ViewGroup) shop.findViewById(R.id.ll_category);
        assertEquals(4, categories.getChildCount());
        assertEquals("Sticker", ((TextView) ((ViewGroup) categories.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("Warm", ((TextView) row(0, R.id.tv_txtName)).getText().toString());
        assertEquals("Cool", ((TextView) row(1, R.id.tv_txtName)).getText().toString());
        final ImageView thumb = (ImageView) row(0, R.id.iv_image);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
    }

    /** A day later without the server, the shop still lists the resources it fetched before. */
    @Test
    public void theNextDaysListIsTakenFromTheCacheWhenTheServerIsAway() throws Exception {
        StubServer.stop();
        PreferenceManager.getDefaultSharedPreferences(shop).edit().remove("sp_key_shop_page_filter_2018_3_11").commit();
        ShopActivity again = Robolectric.buildActivity(ShopActivity.class).setup().get();
        final ViewGroup list = (ViewGroup) again.findViewById(R.id.recyclerview_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Warm", ((TextView) list.getChildAt(0).findViewById(R.id.tv_txtName)).getText().toString());
    }

    /** Tapping a resource's picture opens its preview, with the package's filters and a download bar. */
    @Test
    public void previewsAResource() throws Exception {
        row(0, R.id.iv_image).performClick();
        Intent preview = shadowOf(shop).getNextStartedActivityForResult().intent;
        final PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // the strip is laid out once the package for the preview has been downloaded
        waitFor(() -> activity.findViewById(R.id.ll_preview_filter_thumb) != null
                && ((ViewGroup) activity.findViewById(R.id.ll_preview_filter_thumb)).getChildCount() == 1);
        final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.ll_preview_filter_thumb);
        assertEquals("Warm", ((TextView) activity.findViewById(R.id.tv_preview_base_title)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("Download", ((TextView) activity.findViewById(R.id.tv_preview_base_describe)).getText().toString());
    }

    /** Previewing a sticker package that has no thumbnail leaves no loading dialog up. */
    @Test
    public void previewOfAStickerPackageWithoutAThumbnailIsNotLeftLoading() throws Exception {
        ShopResourcePackageV2 cat = new Gson().fromJson("{id: 701, category: 7, eventname: 'cat', title: 'Cat', description: '',"
                + " indexImgUrl: 'shop/img/cat.png', imgurl: 'shop/img/cat.png', thumburl: '', detailImgUrl: 'shop/img/cat.png'}",
                ShopResourcePackageV2.class);
        Intent preview = new Intent().putExtra("packageCategoryId", 7).putExtra("packageId", 701).putExtra("mShopResourcePackageV2", cat);
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Previewing a makeup package that has no index picture leaves no loading dialog up. */
    @Test
    public void previewOfAMakeupPackageWithoutAnIndexPictureIsNotLeftLoading() throws Exception {
        ShopResourcePackageV2 rose = new Gson().fromJson("{id: 1601, category: 16, eventname: 'rose', title: 'Rose', description: '',"
                + " indexImgUrl: '', imgurl: 'shop/img/rose.png', thumburl: 'shop/img/rose.png', detailImgUrl: 'shop/img/rose.png'}",
                ShopResourcePackageV2.class);
        Intent preview = new Intent().putExtra("packageCategoryId", 16).putExtra("packageId", 1601).putExtra("mShopResourcePackageV2", rose);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rose", ((TextView) activity.findViewById(R.id.tv_preview_base_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A free filter is downloaded, unpacked, put first in the filter list, and used in the camera. */
    @Test
    public void freeFilterIsDownloadedAndOfferedInTheFilterList() throws Exception {
        row(0, R.id.iv_resourece_status).performClick();
        final File folder = new File(shop.getFilesDir(), "filters/warm/01_warm");
        waitFor(() -> !FilterFactory.getFilters().isEmpty() && FilterFactory.getFilters().get(0).getPath().equals(folder.getPath()));
        Filter warm = FilterFactory.getFilters().get(0);
        assertEquals("Warm", warm.getName());
        assertNotNull(warm.getThumbnail());

        row(0, R.id.iv_resourece_status).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(shop).getResultIntent().getComponent().getClassName());
    }

    /** Nothing is bought, so the paid filter keeps its lock, offers only the unlock dialog and is not downloaded. */
    @Test
    public void paidFilterStaysLocked() throws Exception {
        assertFalse(SelfieUtil.getInAppPurchasedList().contains("com.evvemex.facecam.shop.cool"));
        assertEquals(View.VISIBLE, row(1, R.id.iv_tag).getVisibility());
        row(1, R.id.iv_resourece_status).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(shop.getFilesDir(), "filters/cool").exists());
        assertEquals(View.VISIBLE, row(1, R.id.iv_resourece_status).getVisibility());
    }

    /** A free sticker package is downloaded with all its stamps and listed in the editor's sticker tool. */
    @Test
    public void freeStickerIsDownloadedAndListedInTheEditorsStickerTool() throws Exception {
        RetrofitAdConfigs.getInstance().init(); // as the app's start does: the download then shows its dialog
        waitFor(() -> !RetrofitAdConfigs.getInstance().isAdOff(230));
        ((ViewGroup) shop.findViewById(R.id.ll_category)).getChildAt(1).performClick();
        ViewGroup stickers = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.recyclerview_list);
        waitFor(() -> stickers.getChildCount() == 2);
        assertEquals("Cat", ((TextView) stickers.getChildAt(0).findViewById(R.id.tv_txtName)).getText().toString());
        // as on a device, the download's worker thread runs once its dialog is drawn
        List<Runnable> workers = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(workers::add);
        stickers.getChildAt(0).findViewById(R.id.iv_resourece_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable worker : workers) {
            new Thread(worker).start();
        }
        waitFor(() -> "Cat".equals(StampCategoryFactory.getCates(shop).get(0).getName()));
        StampCategory cat = StampCategoryFactory.getCates(shop).get(0);
        assertEquals(6, cat.getStamps().size());
        for (Stamp stamp : cat.getStamps()) {
            assertNotNull(stamp.createStamp());
        }
    }
}
