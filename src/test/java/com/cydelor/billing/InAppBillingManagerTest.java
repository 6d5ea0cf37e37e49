/*
 * Runs InAppBillingManager against StandInStore, one shared store that is reset after every test.
 * start builds a manager whose listener appends each callback to mEvents and keeps the last
 * inventory. It then polls the main looper until two events have arrived, which the tests expect
 * to be init followed by the inventory query. The tests check the subscription list, that a
 * purchase flow ends as failed with no purchase, and that a stored purchase shows up only when its
 * signature verifies against the key given to the manager.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInStore;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's products are listed and buying ends unpaid; only verified purchases count. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {

    /**
     * The signature is computed at run time over these exact UTF-8 bytes, so editing the JSON
     * keeps the test consistent. The purchaseState 0 and autoRenewing true fields are what
     * hasPurchased and isAutoRenewing are expected to report.
     */
    private static final String PURCHASE = "{\"orderId\":\"o1\",\"packageName\":\"com.evvemex.facecam\","
            + "\"productId\":\"vip_month\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t1\","
            + "\"autoRenewing\":true}";

    /** What the manager reported, in order. */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Last inventory passed to the listener; it stays null when the query reports a failure with
     * null.
     */
    private Inventory mInventory;

    @After
    public void clearStore() {
        // Without this reset, a purchase set by one test would still be in the shared store for
        // the next.
        StandInStore.get().reset();
    }

    private InAppBillingManager start(Activity activity, String key) throws InterruptedException {
        InAppBillingManager manager = new InAppBillingManager(activity, key, new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean succeed) {
                mEvents.add("init " + succeed);
            }

            @Override
            public void onPurchaseFinished(boolean succeed, Purchase purchase) {
                mEvents.add("purchase " + succeed + " " + purchase);
            }

            @Override
            public void onConsumeAsyncFinished(boolean succeed, Purchase purchase) {
                mEvents.add("consume " + succeed);
            }

            @Override
            public void onQueryInventoryFinished(boolean succeed, Inventory inventory) {
                mInventory = inventory;
                mEvents.add("inventory " + succeed);
            }
        });
        // Waits up to 200 rounds of 10 ms for two callbacks. Later callbacks, like the purchase
        // result, are added directly by the calls that cause them.
        for (int i = 0; i < 200 && mEvents.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return manager;
    }

    @Test
    public void listsTheSubscriptionsAndAPurchaseEndsNotBought() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no key and an empty store, init and the inventory query both succeed.
        InAppBillingManager manager = start(activity, null);
        assertEquals(Arrays.asList("init true", "inventory true"), mEvents);
        assertTrue(mInventory.getAllPurchases().isEmpty());

        List<SkuDetails> details = manager.getSkuDetails(activity.getPackageName(), "subs",
                new ArrayList<>(Arrays.asList("vip_month", "vip_month_3", "vip_month_12")));
        assertEquals(3, details.size());
        assertEquals("vip_month_3", details.get(1).getSku());
        // Items come back in the order the three ids were asked for, so index 1 is the three-month
        // plan.
        assertEquals("$5.99", details.get(1).getPrice());

        manager.launchSubscriptionPurchaseFlow(activity, "vip_month_3", 10001);
        // The third event is the purchase result. A null purchase appears as the text null in the
        // concatenation.
        assertEquals("purchase false null", mEvents.get(2));
        manager.destroy();
    }

    @Test
    public void aPurchaseCountsOnlyWithTheStoresSignatureForTheAppsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair per run. The Base64 of the private-key signature over
        // PURCHASE, and of the encoded public key, play the roles of the store's signature and the
        // app's key.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String appKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The store now returns this purchase with a signature that only the generated public key
        // verifies.
        StandInStore.get().setPurchase("subs", PURCHASE, signature);
        start(activity, null).destroy();
        // With a null key the inventory query fails and hands over null, so the signed purchase is
        // not counted.
        assertEquals(Arrays.asList("init true", "inventory false"), mEvents);
        assertNull(mInventory);

        mEvents.clear();
        // The same purchase, now checked with the matching public key, verifies and the inventory
        // succeeds.
        start(activity, appKey).destroy();
        assertEquals(Arrays.asList("init true", "inventory true"), mEvents);
        Purchase bought = mInventory.getPurchase("vip_month");
        assertNotNull(bought);
        assertTrue(bought.hasPurchased());
        assertTrue(bought.isAutoRenewing());
        // Only the product named in the JSON is owned; the other subscription stays unbought.
        assertFalse(mInventory.hasPurchase("vip_month_3"));
    }
}
