/*
 * Classifies the device's active connection into small integer codes and offers checks and display
 * names for those codes. The codes are 0 unknown, 1 none, 2 wifi, 3 2G, 4 3G and 5 4G.
 * getNetworkType produces them from ConnectivityManager and TelephonyManager, and the other
 * helpers read them.
 */
package com.elderix.sdk.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elderix.sdk.util.Logger;

public class NetworkUtil2 {
    /**
     * True for codes 2 to 5 and also for any value outside 0 to 5, since only 0 and 1 are
     * excluded.
     */
    public static boolean isValidNetworkType(int networkType) {
        return networkType != 0 && networkType != 1;
    }

    /**
     * True for 2G, 3G, unknown and none alike, and for values outside the table.
     */
    public static boolean isNotWifiOr4G(int networkType) {
        return networkType != 2 && networkType != 5;
    }

    /**
     * Values outside 0 to 5 fall into the default branch with 0 and return UNKNOWN.
     */
    public static String networkTypeName(int networkType) {
        String name;
        switch(networkType) {
            case 0:
            default:
                name = "UNKNOWN";
                break;
            case 1:
                name = "NONE";
                break;
            case 2:
                name = "WIFI";
                break;
            case 3:
                name = "2G";
                break;
            case 4:
                name = "3G";
                break;
            case 5:
                name = "4G";
        }

        return name;
    }

    /**
     * Returns 1 when there is no active network or it is neither connected nor connecting.
     * Connected types not matched below, such as Bluetooth, keep 0. Any exception also yields 0,
     * for example when a system service lookup returns null.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;

        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                networkType = 1;
            } else if (info.isConnectedOrConnecting()) {
                int netType = info.getType();
                // Wifi and ethernet both count as wifi. WiMAX counts as 4G. Mobile is refined
                // through TelephonyManager.
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    networkType = 2;
                } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = 2;
                } else if (netType == ConnectivityManager.TYPE_WIMAX) {
                    networkType = 5;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager m = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    netType = m.getNetworkType();
                    // TelephonyManager network types: GPRS, EDGE, CDMA, 1xRTT and iDEN map to 2G.
                    // UMTS, EVDO, HSPA variants and eHRPD map to 3G. LTE maps to 4G. Anything
                    // else is unknown.
                    switch(netType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = 5;
                            break;
                        default:
                            networkType = 0;
                    }
                }
            } else {
                networkType = 1;
            }
        } catch (Exception e) {
            Logger.logException(e);
            networkType = 0;
        }

        return networkType;
    }

    /** Network-dependent formats (VPAID) download only under the full download strategy. */
    public static boolean isNetworkTypeAllowed(int downloadStrategy) {
        return downloadStrategy == com.elderix.sdk.playback.DownloadStrategyController.STRATEGY_FULL;
    }
}
