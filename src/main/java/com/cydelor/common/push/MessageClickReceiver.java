/*
 * Handles a notification-click broadcast by launching the Intent carried in its realIntent extra.
 */
package com.cydelor.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;

public class MessageClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("message", "messageId:" + intent.getStringExtra("messageId"));
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            // CLEAR_TOP reuses an instance of the target that is already in the stack, and
            // NEW_TASK is required to start an activity from a receiver context.
            realIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(realIntent);
            } catch (Exception e) {
                // Launch failures are only printed, and the broadcast is otherwise ignored.
                e.printStackTrace();
            }
        }
    }
}
