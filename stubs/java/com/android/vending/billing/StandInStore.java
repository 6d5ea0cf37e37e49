/*
 * Stand-in for the store behind the in-app billing service (not the real store): it knows the
 * products listed in stubs/data/contest/billing_products.json and owns no purchases. Buying ends
 * as cancelled by the user (no payment screen exists here). setPurchase/reset are for tests only.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class StandInStore extends IInAppBillingService.Stub {

    private static final StandInStore INSTANCE = new StandInStore();
    private static final String PRODUCTS = "stubs/data/contest/billing_products.json";

    private final ArrayList<String[]> mPurchases = new ArrayList<>();

    public static StandInStore get() {
        return INSTANCE;
    }

    /** For a test only: the store reports this purchase (type, purchase JSON, signature). */
    public synchronized void setPurchase(String type, String purchaseJson, String signature) {
        mPurchases.add(new String[]{type, purchaseJson, signature});
    }

    /** For a test only: forget every purchase a test set. */
    public synchronized void reset() {
        mPurchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only version 3 gets 0 here and any other gets 3, whereas Google Play's billing service
        // also answers 0 for the later API versions it supports.
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        try {
            // Details come from a local file read on each call, not from the store's catalogue;
            // with no file the answer is 0 with an empty list.
            File file = new File(PRODUCTS);
            JSONArray products = new JSONArray(file.isFile()
                    ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (type.equals(p.optString("type")) && asked != null && asked.contains(p.optString("productId"))) {
                    details.add(p.toString());
                }
            }
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", 6);
            return result;
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle result = new Bundle();
        // Always answers 1 (user cancelled) with no BUY_INTENT, whereas Google Play answers 0 with
        // a PendingIntent for its purchase screen.
        result.putInt("RESPONSE_CODE", 1);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : mPurchases) {
            if (p[0].equals(type)) {
                try {
                    skus.add(new JSONObject(p[1]).optString("productId"));
                } catch (Exception e) {
                    skus.add("");
                }
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < mPurchases.size(); i++) {
            try {
                JSONObject o = new JSONObject(mPurchases.get(i)[1]);
                if (purchaseToken.equals(o.optString("purchaseToken", o.optString("token")))) {
                    mPurchases.remove(i);
                    return 0;
                }
            } catch (Exception e) {
                return 6;
            }
        }
        return 8;
    }
}
