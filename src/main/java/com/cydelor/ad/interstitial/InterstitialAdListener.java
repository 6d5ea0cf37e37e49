/*
 * Load, show, click, dismiss and impression callbacks that each network ad reports to
 * InterstitialAds and that InterstitialAds relays to the app.
 */
package com.cydelor.ad.interstitial;

public interface InterstitialAdListener {

	void onInterstitialLoaded ();
	
	void onInterstitialFailed (String error);
	
	void onInterstitialShown ();
	
	void onInterstitialClicked();
	
	void onInterstitialDismissed();

	void onAdImpression();
}
