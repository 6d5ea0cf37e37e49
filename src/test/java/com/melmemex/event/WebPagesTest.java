/*
 * Drives the web page flow under Robolectric, from the router's "webview" path through WebActivity
 * and on to the detail page. WebActivity's WebView loads the URL from the intent and exposes a
 * JavaScript object named "Android". The test calls that object directly, as the page's script
 * would. When a call starts another activity for a result, the test plays the result back with
 * receiveResult. It then reads the WebView's last loaded URL to see what the app sent back to the
 * page. Router and AppConfig are singletons, so values set on them here stay set for later tests.
 */
package com.melmemex.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Router;
import com.melmemex.event.channeltwo.ChannelTwoWebViewActivity;
import com.melmemex.event.channeltwo.ChannelTwoWebViewInterface;
import com.melmemex.event.channeltwo.WebInterface;
import com.melmemex.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page that the router's "webview" path opens, whose page asks the app for a photo
 * through its JavaScript interface, and the detail page that a list page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void webPageGetsAPhotoAndOpensADetailPage() throws Exception {
        // A plain Activity only serves as the starting context, so the intent the router fires is
        // captured by getNextStartedActivity rather than launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // exec returns whether the router handled the path, and the page URL travels in the
        // WEB_URI extra.
        assertTrue(Router.getInstance().build("webview")
                .putExtra(WebActivity.WEB_URI, "http://eventhost.example/spring.html").exec(from));
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is replayed into a built WebActivity, so it reads the same extras a
        // real launch would carry.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview_content);
        assertEquals("http://eventhost.example/spring.html", shadowOf(webView).getLastLoadedUrl());

        // the page asks for a photo: the gallery opens, and the picked photo goes to the page
        WebAppInterface page = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        // The interface call posts its work to the main looper, so the looper must run before the
        // started activity can be read.
        page.webPhotoAction();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("from_web", false));
        // A real JPEG is written to the cache because the activity decodes whatever file the
        // returned Uri points to.
        File photo = new File(web.getCacheDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The reply carries only a file Uri in its data, as a picker's result would.
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo goes back to the page as a javascript: URL that calls setImgUrl with the
        // encoded image. Only the start is compared, because the encoded bytes depend on the JPEG
        // encoder.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setImgUrl('/9j/"));
        // the page's message with a percent sign is shown as it is
        page.showToast("Save 50%");
        // Toasts are posted to the main looper, so ShadowToast sees the text only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save 50%", ShadowToast.getTextOfLatestToast());

        // a list page's "goToDetail" opens the detail page, whose page reports its likes
        new WebInterface(web, true).goToDetail("Spring", "http://web.studio.example/detail.html");
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(ChannelTwoWebViewActivity.class.getName(), detail.getComponent().getClassName());
        ChannelTwoWebViewActivity channel = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, detail).setup().get();
        WebView channelView = (WebView) channel.findViewById(R.id.webview_content);
        assertEquals("http://web.studio.example/detail.html", shadowOf(channelView).getLastLoadedUrl());
        ((ChannelTwoWebViewInterface) shadowOf(channelView).getJavascriptInterface("Android")).updateLikeStatus(320, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("320", ((TextView) channel.findViewById(R.id.top_like_count)).getText().toString());

        // a link that no installed app opens leaves the detail page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A true return means the WebView does not load the link itself, so the detail page keeps
        // its URL.
        assertTrue(shadowOf(channelView).getWebViewClient().shouldOverrideUrlLoading(channelView, "market://details?id=com.example.game"));
    }

    @Test
    public void cameraPhotoGoesToThePage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().build("webview").putExtra(WebActivity.WEB_URI, "http://eventhost.example/spring.html").exec(from);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview_content);
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).webCameraAction();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        // the camera hands back its photo by path only, with no Uri in the result
        File photo = new File(web.getCacheDir(), "shot.jpg");
        // The JPEG has to exist on disk before the result arrives, since the activity reads it by
        // path.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The empty result intent carries no Uri, so the saved path must be put on AppConfig
        // before receiveResult. It stays set on the singleton after the test.
        AppConfig.getInstance().mSavePath = photo.getPath();
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setImgUrl('/9j/"));
    }
}
