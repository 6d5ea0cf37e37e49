/*
 * Bridges the purchases-updated broadcast to a callback interface. The intent's content is
 * ignored; the callback only signals that something changed.
 */
package com.cydelor.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast and hands it to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, the receiver does nothing.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
