/*
 * Maps each supported ad format to the factory that builds its view, so callers look up a factory
 * by format and create the ad view from it. A static initializer fills a sparse array keyed by the
 * format's enum ordinal. It then copies every registered key into a boolean set, so the set of
 * supported formats matches the factory table. Both tables are static and are built once when the
 * class loads, and nothing in this class changes them afterwards.
 */
package com.elderix.sdk.ui.view.ad;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.ui.view.card.EngageViewFactory;
import com.elderix.sdk.ui.view.card.VpaidVideoCard;
import com.elderix.sdk.ui.view.card.ControlsVideoView;
import com.elderix.sdk.ui.view.card.ControlsVideoViewAlt;
import com.elderix.sdk.ui.view.card.CoverVideoView;
import com.elderix.sdk.ui.view.card.CustomContentView;
import com.elderix.sdk.ui.view.card.EngageAreaCard;
import com.elderix.sdk.ui.view.card.ExternalViewCard;
import com.elderix.sdk.ui.view.card.ImageAdView;
import com.elderix.sdk.ui.view.card.ImageCard;
import com.elderix.sdk.ui.view.card.NativeVideoView;
import com.elderix.sdk.ui.view.card.PlainVideoView;
import com.elderix.sdk.ui.view.card.PosterCard;
import com.elderix.sdk.ui.view.card.PosterSlideshowCard;
import com.elderix.sdk.ui.view.card.RewardedVideoView;
import com.elderix.sdk.ui.view.card.SkipButtonCard;
import com.elderix.sdk.ui.view.card.SlideshowCard;
import com.elderix.sdk.ui.view.card.SlideshowView;
import com.elderix.sdk.ui.view.card.VideoPosterCard;
import com.elderix.sdk.ui.view.card.VpaidVideoView;
import com.elderix.sdk.ui.view.card.VpaidWebCard;
import com.elderix.sdk.ui.view.card.WebViewAdView;

public class LayoutFactoryRegistry
{
	/**
	 * Keyed by the AdFormat ordinal rather than by the enum itself. Registration and lookup both
	 * call ordinal() in the same run, so their keys stay consistent with each other. A second put
	 * for the same ordinal replaces the first factory.
	 */
	private static SparseArray<AdViewFactory> factories
	= new SparseArray<AdViewFactory>();
	
	/**
	 * Holds true for each ordinal that has a factory. Formats without a factory are absent, and
	 * SparseBooleanArray.get returns false for them by default.
	 */
	private static SparseBooleanArray supportedTypes
		= new SparseBooleanArray();
	
	static
	{
		factories.put(
			AdFormat.SPLASH2_WEBVIEW.ordinal(),
			new SkipButtonCard.Factory());
		
		factories.put(
			AdFormat.SPLASH2_VIDEO_GENERAL.ordinal(),
			new SplashView.Factory());
		
		factories.put(
			AdFormat.SPLASH2_IMAGE_GENERAL_L.ordinal(),
			new ControlsVideoView.Factory());
		
		factories.put(
			AdFormat.SPLASH2_IMAGE_GENERAL_P.ordinal(),
			new ControlsVideoViewAlt.Factory());
		
		factories.put(
			AdFormat.SPLASH2_VIDEO_ENDCARD.ordinal(),
			new RewardedVideoView.RewardedVideoViewFactory());
		
		factories.put(
			AdFormat.SPLASH2_CUSTOM.ordinal(),
			new PlainVideoView.Factory());
		
		factories.put(
			AdFormat.SPLASH2_VIDEO_VPAID_ENDCARD.ordinal(),
			new VpaidWebCard.Factory());
		
		factories.put(
			AdFormat.SPLASH2_VIDEO_VAST.ordinal(),
			new EngageViewFactory.Factory());
		
		factories.put(
			AdFormat.SPLASH2_VIDEO_VPAID.ordinal(),
			new VpaidVideoCard.Factory());
		
		factories.put(
			AdFormat.NATIVE_IMAGE.ordinal(),
			new ImageAdView.ImageAdViewFactory());
		
		factories.put(
			AdFormat.NATIVE_CUSTOM.ordinal(),
			new CustomContentView.CustomContentViewFactory());
		
		factories.put(
			AdFormat.NATIVE_VIDEO_VPAID.ordinal(),
			new VpaidVideoView.Factory());
		
		factories.put(
			AdFormat.NATIVE_VIDEO.ordinal(),
			new NativeVideoView.Factory());
		
		factories.put(
			AdFormat.NATIVE_ANIMATION.ordinal(),
			new SlideshowView.SlideshowViewFactory());
		
		factories.put(
			AdFormat.CARD_ANIMATION_GENERAL.ordinal(),
			new SlideshowCard.Factory()
		);
		
		factories.put(
			AdFormat.CARD_VIDEO_VAST.ordinal(),
			new CoverVideoView.CoverVideoViewFactory());
		
		factories.put(
			AdFormat.CARD_VIDEO_GENERAL.ordinal(),
			new EngageAreaCard.EngageAreaCardFactory());
		
		factories.put(
			AdFormat.CARD_IMAGE_POSTER.ordinal(),
			new PosterCard.PosterCardFactory());
		
		factories.put(
			AdFormat.CARD_IMAGE_GENERAL.ordinal(),
			new ImageCard.ImageCardFactory());
		
		factories.put(
			AdFormat.CARD_ANIMATION_POSTER.ordinal(),
			new PosterSlideshowCard.Factory());
		
		factories.put(
			AdFormat.CARD_CUSTOM.ordinal(),
			new ExternalViewCard.ExternalViewCardFactory());
		
		factories.put(
			AdFormat.CARD_VIDEO_POSTER.ordinal(),
			new VideoPosterCard.VideoPosterCardFactory());
		
		factories.put(
			AdFormat.CARD_VIDEO_VPAID.ordinal(),
			new WebViewAdView.WebViewAdViewFactory());
		
		// Must run after every put above, because it walks only the keys present at that moment. A
		// factory registered after this loop would be missing from supportedTypes.
		for(int i=0;i<factories.size();i++)
			supportedTypes.put(factories.keyAt(i), true);
	}
	
	/**
	 * Returns null when no factory is registered for the format, as SparseArray.get does for a
	 * missing key. A null type throws NullPointerException from ordinal().
	 */
	public static AdViewFactory getFactory(AdFormat type)
	{ return factories.get(type.ordinal());	}
	
	/**
	 * Returns the shared static array itself, so a caller that edits it changes what every other
	 * caller sees.
	 */
	public static SparseBooleanArray getSupportedTypes()
	{ return supportedTypes; }
}
