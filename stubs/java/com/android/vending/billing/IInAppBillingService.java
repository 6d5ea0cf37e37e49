/*
 * Stand-in for the store's in-app billing service (not the real store): the calls of its API v3
 * that the app's IabHelper makes, answered by an in-process store that holds no purchases. A
 * purchase flow ends as cancelled by the user; only a test's own call (StandInStore.setPurchase)
 * may put a purchase in it, and the app's helper still checks its signature.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * A binder of the store's service gives its interface; the host of these runs binds no
         * store (it hands a null binder), so the in-process stand-in store answers instead.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            // A null binder, or one with no local interface, gives the shared StandInStore here,
            // whereas a generated AIDL stub returns null for a null binder and a proxy to the
            // remote service otherwise.
            return StandInStore.get();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
