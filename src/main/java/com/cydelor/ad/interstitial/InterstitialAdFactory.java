/*
 * Maps an ad config entry's numeric type to one concrete BaseInterstitialAd subclass, built with
 * that entry's advertiseKey. It returns null when the type is 0 or unknown, and for two of the
 * types when the API level is below 16. Some subclasses receive the application context and others
 * receive the Activity itself. Both methods are synchronized on the class.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Build;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;

public class InterstitialAdFactory {

	public synchronized static BaseInterstitialAd make(Activity context,
			AdItem.AdInfo adInfo) {
		BaseInterstitialAd  interstitialAd = null;
		// Type 0 means the slot is switched off and quietly yields null. An unknown type is
		// reported, passes false to DebugUtil.assertTrue, and then also yields null.
		switch (adInfo.type) {
		case 0:
			DebugUtil.logV("interstitial ad :%s is off ", adInfo.advertiseKey);
			break;
		case 19:
			interstitialAd = new InterstitialAdsAdmob(
					context.getApplicationContext(), adInfo.advertiseKey);
			break;
		case 18:
			interstitialAd = new InterstitialAdsFaceBook(
					context.getApplicationContext(), adInfo.advertiseKey);
			break;
		case 20:
			interstitialAd = new InterstitialAdsMopub(context, adInfo.advertiseKey);
			break;
		case 40:
			interstitialAd = new InterstitialAdsBaidu(context, adInfo.advertiseKey);
			break;
		case 22:
			// Build.VERSION.SDK holds the API level as a string. Below 16, these types produce
			// null, which InterstitialAds treats like an unknown type.
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
				interstitialAd = new InterstitialAdsCloudmobi(
						context.getApplicationContext(), adInfo.advertiseKey);
			}
			break;
		case 35:
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
				interstitialAd = new InterstitialAdsElvivia(context, adInfo.advertiseKey);
			}
			break;
        case 34:
            interstitialAd = new InterstitialAdsInMobi(context, adInfo.advertiseKey);
            break;
        case 28:
            interstitialAd = new InterstitialAdsTarget(context, adInfo.advertiseKey);
            break;
        case 42:
            interstitialAd = new InterstitialAdsTorrobex(context, adInfo.advertiseKey);
            break;
		default:
			DebugUtil.reportError("Unknown Interstitial ad channelId: %d", adInfo.type);
			DebugUtil.assertTrue(false);
			break;
		}
		return interstitialAd;
	}

	/**
	 * Null-tolerant so that callers can pass every slot of a partly filled array.
	 */
	public synchronized static void destroy(BaseInterstitialAd interstitialAd) {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
	}

}
