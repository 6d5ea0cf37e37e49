/*
 * Checks in Robolectric that the subscribe screen, with a connected Wi-Fi network reported,
 * replaces the monthly price placeholder with the store's price text. It then checks that a
 * purchase tap leaves the screen open and the user not subscribed.
 */
package com.evvemex.facecam.subscribe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.evvemex.facecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The subscribe screen shows the store's prices and a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Test
    public void pricesShowAndBuyingEndsUnpaid() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported so the screen takes the network as available when
        // it asks for prices.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        TextView monthly = activity.findViewById(R.id.pur_item_view_monthly).findViewById(R.id.pur_price);
        // The price starts with a "..." placeholder until the price arrives, so this polls up to
        // 300 times at 10 ms, idling the main looper each round.
        for (int i = 0; i < 300 && monthly.getText().toString().startsWith("..."); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("$2.99/mo", monthly.getText().toString());
        activity.findViewById(R.id.tv_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a purchase tap the activity stays open and SubscribeManager still reports no
        // subscription.
        assertFalse(activity.isFinishing());
        assertFalse(SubscribeManager.getInstance().isSubscribe(activity));
    }
}
