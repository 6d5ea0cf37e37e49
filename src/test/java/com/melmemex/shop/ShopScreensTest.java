package com.melmemex.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopScreensTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName()).append(' ')
                .append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "")
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof TextView) out.append(" '").append(((TextView) v).getText()).append('\'');
        out.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ", out);
    }

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File("/tmp/shop2/" + name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        StringBuilder sb = new StringBuilder();
        dump(root, "", sb);
        System.out.println(sb);
    }

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity a = Robolectric.buildActivity(ShopActivity.class).setup().get();
        settle();
        shot(a, "shop");
        ViewGroup filters = (ViewGroup) a.findViewById(com.cydelor.shop.R.id.recyclerview_list);
        View warm = filters.getChildAt(0);
        warm.findViewById(com.cydelor.shop.R.id.iv_image).performClick();
        android.content.Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity p = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        settle();
        shot(p, "preview");
        settle();
        p.getWindow().getDecorView().requestLayout();
        settle();
        shot(p, "preview2");
        ViewGroup strip = (ViewGroup) p.findViewById(com.cydelor.shop.R.id.ll_preview_filter_thumb);
        File tf = new File(p.getFilesDir(), "filters/warm_tempv0403/01_warm/thumb.webp");
        android.graphics.BitmapFactory.Options o1 = new android.graphics.BitmapFactory.Options(); o1.inScaled = true; o1.inDensity = 320; o1.inTargetDensity = p.getResources().getDisplayMetrics().densityDpi;
        System.out.println("TS " + o1.inTargetDensity + " " + android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(tf), null, o1) + " " + android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(tf)));
        try { System.out.println("TA " + p.getAssets().open(tf.getPath())); } catch (Exception e) { System.out.println("TA " + e); }
        System.out.println("TF " + tf.length() + " " + android.graphics.BitmapFactory.decodeFile(tf.getPath()) + " " + new com.melmemex.filter.Filter(p, tf.getParent()).getThumbnail());
        for (com.melmemex.filter.Filter f : com.melmemex.filter.FilterFactory.getFilters()) System.out.println("THUMB " + f.getPath() + " " + f.getThumbnail());
        warm.findViewById(com.cydelor.shop.R.id.iv_resourece_status).performClick();
        for (int i = 0; i < 8; i++) settle();
        shot(a, "shop2");
        java.util.List<String> files = new java.util.ArrayList<>();
        java.nio.file.Files.walk(a.getFilesDir().toPath()).forEach(f -> files.add(f.toString()));
        System.out.println("FILES " + files);
        for (com.melmemex.filter.FilterCategory c : com.melmemex.filter.FilterFactory.getCategory()) System.out.println("CAT " + c.mRoot + " " + c.getFilters());
        for (com.melmemex.filter.Filter f : com.melmemex.filter.FilterFactory.getFilters()) System.out.println("FILTER " + f.getPath());
        View cool = filters.getChildAt(1);
        cool.findViewById(com.cydelor.shop.R.id.iv_resourece_status).performClick();
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " showing " + (d != null && d.isShowing()));
        if (d != null) { StringBuilder sb = new StringBuilder(); dump(d.getWindow().getDecorView(), "", sb); System.out.println(sb); }
        for (int i = 0; i < 4; i++) settle();
        System.out.println("COOL " + new File(a.getFilesDir(), "filters/cool").exists() + " tag " + cool.findViewById(com.cydelor.shop.R.id.iv_tag).getVisibility());
        org.robolectric.shadows.ShadowLog.stream = null;
        shot(a, "shop3");
    }
}
