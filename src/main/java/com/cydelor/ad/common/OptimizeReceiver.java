/*
 * Applies stored switches to bundled ad SDK components whenever a broadcast arrives. On package
 * add or remove it forwards the intent to the altamob AppInstallReceiver if switch 7 is on
 * (default true). Every broadcast sets the CTService switch from switch 10 and, when switch 7 is
 * off, stops this app's HelperService if it is listed as running. A NoClassDefFoundError raised
 * when an SDK class cannot be loaded is caught, so the steps after the try still run. Last, it
 * logs this app's running services now and once more 30 seconds later.
 */
package com.cydelor.ad.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altamob.sdk.receiver.AppInstallReceiver;
import com.cloudtech.ads.core.CTService;
import com.fentalix.sdk.HelperService;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class OptimizeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugUtil.logV("receiver broadcast : %s", intent.getAction().toString());
        try {
            // Holds the intent action, which is what gets compared with the package add and remove
            // actions.
            String packageName = intent.getAction();
            if ("android.intent.action.PACKAGE_ADDED".equals(packageName) ||
                    "android.intent.action.PACKAGE_REMOVED".equals(packageName)) {
                if (SwitchManager.getSwitchFromSP(context, 7, true)) {
                    new AppInstallReceiver().onReceive(context, intent);
                } else {
                    DebugUtil.logV("alta receiver is close");
                }
            }

            // The switch is read with default true, so CTService is enabled unless switch 10 has
            // been stored as off.
            if (SwitchManager.getSwitchFromSP(context, 10, true)) {
                CTService.setSwitchForService(true);
            } else {
                CTService.setSwitchForService(false);
                DebugUtil.logV("cloud switch is close");
            }

            // getRunningServices(200) returns at most 200 entries; only an entry whose class is
            // HelperService and whose package is this app's leads to a stop.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> appProcesses = am
                    .getRunningServices(200);

            for (int i = 0; i < appProcesses.size(); i++) {
                ActivityManager.RunningServiceInfo appProcess = appProcesses
                        .get(i);
                // Switch 7 is read again for each service entry, and stopService is called once
                // per matching entry.
                if (!SwitchManager.getSwitchFromSP(context, 7, true) &&
                        "com.fentalix.sdk.HelperService".equals(appProcess.service.getClassName())) {
                    if (appProcess.service.getPackageName().equals(context.getPackageName())) {
                        DebugUtil.logV("stop service : " + appProcess.service.toString());
                        context.stopService(new Intent(context, HelperService.class));
                    }

                }
            }


        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the service log is printed even after the catch has
        // run.
        printRunningServer(context, true);
    }


    /**
     * Logs only services of this package. With showAgain true it posts one more pass to the main
     * thread after 30,000 ms with showAgain false, so the log repeats exactly once per broadcast.
     */
    private static void printRunningServer(final Context context, boolean showAgain) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> appProcesses = am
                .getRunningServices(200);

        DebugUtil.logV("==============running service ============size : " + appProcesses.size());

        for (int i = 0; i < appProcesses.size(); i++) {
            ActivityManager.RunningServiceInfo appProcess = appProcesses
                    .get(i);

            if (context.getPackageName().equals(appProcess.service.getPackageName())) {
                DebugUtil.logV(appProcess.process + " " + appProcess.service.toString());
            }

        }
        DebugUtil.logV("==============running service end============");
        DebugUtil.logV("============showAgain: %s===", showAgain);

        if (showAgain) {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    printRunningServer(context, false);
                }
            }, 30000);
        }
    }

}
