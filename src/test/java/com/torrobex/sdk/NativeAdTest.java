/*
 * Runs the native adapter against the SDK started by AppStart, after faking a Wi-Fi network
 * through the shadow connectivity manager. load is the shared step: it makes a new adapter for
 * each request, loads it and polls until its listener hears a load or an error, returning the
 * adapter either way. The main test expects the first request to fail with code 103. It then
 * requests again until one adapter reports isLoaded, checks its texts and icon file, and binds
 * views to see a click. A second test parses an ad under a Turkish locale.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAdFactory;
import com.cydelor.ad.nativead.NativeAdTorrobex;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.ad.server.AdItem;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.TextAsset;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's native adapter loads a torrobex native ad once the SDK has its config and the
 * mediation script has brought the ad list with a native ad for the feed. The first request finds
 * the ad's icon not yet downloaded and hears no fill; it starts the download, and a later request
 * of the feed gets the ad with its title, icon and call to action.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void feedGetsNativeAdWithItsTextsAndIconOnceTheIconIsDownloaded() throws Exception {
        // A device on Wi-Fi: the SDK downloads ad files only on a known network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of type TYPE_WIFI (subtype 0, available) is set as the active one;
        // without it the icon download would not start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity host = AppStart.startWithSdk();

        List<AdError> errors = new ArrayList<>();
        NativeAdTorrobex ad = load(host, errors);
        // Passing errors.toString() as the message shows what arrived if the count is not one.
        assertEquals(errors.toString(), 1, errors.size());
        // Only the code prefix is checked; the text after it may vary.
        assertTrue(errors.get(0).toString(), errors.get(0).toString().startsWith("Ad Error: 103: "));

        // The feed asks again, as it does while the user scrolls, until the ad comes.
        for (int i = 0; i < 20 && !ad.isLoaded(); i++) {
            for (int j = 0; j < 5; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            ad = load(host, new ArrayList<AdError>());
        }
        assertTrue(ad.isLoaded());
        assertEquals("Sunny Lens", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        // getIconUrl is a local file path here, and a non-empty file means the download finished.
        assertTrue(ad.getIconUrl(), new File(ad.getIconUrl()).length() > 0);

        // The slot binds its views to the ad; a tap on the call to action is the ad's click.
        LinearLayout root = new LinearLayout(host);
        TextView title = new TextView(host);
        // Generated ids keep the two views apart for the ViewBinder, which finds them by id inside
        // root.
        title.setId(View.generateViewId());
        Button action = new Button(host);
        action.setId(View.generateViewId());
        root.addView(title);
        root.addView(action);
        // Set as content so the views are attached to a window when they are bound and clicked.
        host.setContentView(root);
        final List<Ad> clicked = new ArrayList<>();
        ad.setAdListener(new AdListener() {
            public void onLoaded(Ad a) { }
            public void onShow(Ad a) { }
            public void onError(AdError error) { }
            public void onClicked(Ad a) { clicked.add(a); }
        });
        // Only the title and call to action are bound, and a click on the bound button must reach
        // onClicked exactly once.
        ad.registerViewForInteraction(new ViewBinder.Builder(root).titleId(title.getId()).callToActionId(action.getId()).build());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
    }

    /** On a device set to Turkish an ad list entry's asset keys, such as title1, still name the ad's slots. */
    @Test
    @Config(qualifiers = "tr-rTR")
    public void turkishDeviceKeepsTheAdsTitle() throws Exception {
        // Under Turkish case rules, i upper-cases to a dotted capital İ, so matching title1 to
        // TITLE1 through default-locale case conversion would fail; the title must still be found.
        Ad2 ad = Ad2.fromJson(new JSONObject("{\"id\":501,\"format\":\"NATIVE_IMAGE\",\"assets\":{\"title1\":{\"type\":\"TEXT\",\"text\":\"Sunny Lens\"}}}"));
        assertEquals("Sunny Lens", ((TextAsset) ad.getAsset(AssetSlot.TITLE1)).getText());
    }

    /** Makes the adapter through the factory for its channel type (41), as the app's native slots do, and loads it. */
    private static NativeAdTorrobex load(Activity host, final List<AdError> errors) throws InterruptedException {
        // loaded is local to each call, while errors belongs to the caller, so the first call's
        // error can be asserted after return.
        final List<Ad> loaded = new ArrayList<>();
        NativeAdTorrobex ad = (NativeAdTorrobex) NativeAdFactory.make(host, new AdItem.AdInfo(41, "home_native"));
        ad.setAdListener(new AdListener() {
            public void onLoaded(Ad a) { loaded.add(a); }
            public void onShow(Ad a) { }
            public void onError(AdError error) { errors.add(error); }
            public void onClicked(Ad a) { }
        });
        ad.loadAd();
        // Stops at the first callback of either kind or after 100 rounds of 50 ms; on timeout the
        // adapter is returned unloaded with no error recorded.
        for (int i = 0; i < 100 && errors.isEmpty() && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ad;
    }
}
