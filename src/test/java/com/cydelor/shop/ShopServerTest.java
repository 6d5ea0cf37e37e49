/*
 * Calls the shop's ApiManager, AsyncImageView, DiskLruCache and ThumbMapManager directly against
 * StubServer and checks what comes back. The category list arrives as a JSON string that Gson maps
 * onto ShopResourceResponseV2. The detail call returns a package object or null. ThumbMapManager
 * answers through a listener, so its case polls the main looper until both outcomes arrive. setUp
 * starts the server and turns off ApiManager's beta host before each case; ApiManager is reached
 * through getInstance, so a host choice made elsewhere would otherwise remain.
 */
package com.cydelor.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.cydelor.fresbo.thumb.DiskLruCache;
import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.ui.wideget.AsyncImageView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's lists, thumbnails, details and sticker maps, through the shop's own clients against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopServerTest {

    private Context context;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ApiManager.getInstance().setUseBetaHost(false);
    }

    /** A category's list, and the thumbnail of its first resource shown in an AsyncImageView. */
    @Test
    public void listsACategoryAndLoadsItsThumbnail() throws Exception {
        // Returns the raw JSON text rather than an object, which is why it is parsed by hand on
        // the next line.
        String json = ApiManager.getInstance().getShopResourceV2WithStringResponse(context, 7, 1);
        List<ShopResourcePackageV2> stickers = new Gson().fromJson(json, ShopResourceResponseV2.class).getShoplist();
        // The server's answer for these arguments holds two packages, the first titled Cat, with
        // its index image.
        assertEquals(2, stickers.size());
        assertEquals("Cat", stickers.get(0).getTitle());
        assertEquals("https://static-files.example/shop/img/cat.png", stickers.get(0).getIndexImgUrl());

        AsyncImageView view = new AsyncImageView(context);
        // A disk cache of 1 << 20 = 1048576 bytes in its own "shoptest" directory.
        DiskLruCache cache = DiskLruCache.openCache(context, DiskLruCache.getDiskCacheDir(context, "shoptest"), 1 << 20);
        view.loadBitmap(stickers.get(0).getIndexImgUrl(), cache);
        // Blocks until the download task has its result; the idle then runs the work it posted to
        // the main thread, which sets the drawable.
        view.getBitmapDownloadTask().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The width of the shown bitmap ties it to the downloaded image. The scale-type check
        // shows the view switched to the type it keeps for loaded images.
        assertEquals(48, shown.getWidth());
        assertEquals(view.getmLoadedScaleType(), view.getScaleType());
    }

    /** The preview's detail of a sticker package lists its stickers; an unknown id gives none. */
    @Test
    public void detailOfAStickerPackageAndOfAnUnknownId() throws Exception {
        // Package 701 lists six sticker thumbnails, the first being its stamp at index 0.
        ShopResourcePackageV2 cat = ApiManager.getInstance().getShopDetailReource(701);
        assertEquals(6, cat.getStickerThumbList().size());
        assertEquals("https://static-files.example/shop/img/stamp_cat_0.png", cat.getStickerThumbList().get(0).getImgurl());
        // An id the server does not know yields null rather than an exception.
        assertNull(ApiManager.getInstance().getShopDetailReource(999));
    }

    /** The editor's sticker list asks ThumbMapManager for a package's stickers; an unknown package fails. */
    @Test
    public void thumbMapOfAPackageAndOfAnUnknownOne() throws Exception {
        final List<String> urls = new ArrayList<>();
        final boolean[] failed = {false};
        ThumbMapManager.OnLoadThumbMapListener listener = new ThumbMapManager.OnLoadThumbMapListener() {
            @Override
            public void onLoadThumbMapSucceed(List<String> thumbMapList) {
                urls.addAll(thumbMapList);
            }

            @Override
            public void onLoadThumbMapFailed() {
                failed[0] = true;
            }
        };
        // Both loads are started before any waiting, so the loop below waits for the two results
        // together.
        ThumbMapManager.getInstance().loadThumbMap(context, 702, listener);
        ThumbMapManager.getInstance().loadThumbMap(context, 998, listener);
        // Polls at most 100 rounds of 20 ms, about two seconds, leaving early once package 702 has
        // delivered URLs and 998 has failed. Idling after each sleep delivers any listener calls
        // posted to the main looper.
        for (int i = 0; i < 100 && (urls.isEmpty() || !failed[0]); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Package 702 has two stickers, the second ending in stamp_heart_1.png.
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).endsWith("/shop/img/stamp_heart_1.png"));
        // The unknown package 998 must reach onLoadThumbMapFailed.
        assertTrue(failed[0]);
    }
}
