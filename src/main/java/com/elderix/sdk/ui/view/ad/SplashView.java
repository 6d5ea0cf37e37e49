/*
 * Shows a splash-format video ad, centred in its parent at the replay size from the screen layout.
 * It can add a countdown in the top right and uses its own sizing for the wifi tag. It builds on
 * AbstractAdView by overriding the hooks that create the click listener, layout params and child
 * views. It starts the video from onReady when playback is on, and its nested factory is what the
 * layout registry uses to create it.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;

public class SplashView extends AbstractAdView
{
	public SplashView(Context context,
			AdFormat type,
			Ad2 data,
			AdViewFactory.AdEventListener eventListener)
	{
		super(context, type, data, eventListener);
	}
	
	@Override
	protected android.view.View.OnClickListener createClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap first reports the click. If a replay was pending, it clears the flag
				// before calling onCollapsed, so a later tap does not collapse again. Playback is
				// resumed in either case.
				if(presenter!=null)
					presenter.onAdClicked();
				
				if(pendingReplay)
				{
					pendingReplay = false;
					onCollapsed();
				}
				
				resume();
			}
		};
	}
	
	protected int getSideMargin()
	{
		switch(adType)
		{
		// SPLASH and every other type fall through to the same body, so all of them get
		// MO_BD_SIDE_MG.
		case SPLASH:
		default:
			return
				settings.getSize(LayoutSizes.SizeKey.MO_BD_SIDE_MG);
		}
	}
	
	@Override
	protected RelativeLayout.LayoutParams createLayoutParams()
	{
		RelativeLayout.LayoutParams layoutParams =
	        	new RelativeLayout.LayoutParams(
	        			screenLayout2.getSize(ScreenLayout2.LayoutSize.REPLAY_WIDTH),
	        			screenLayout2.getSize(ScreenLayout2.LayoutSize.REPLAY_HEIGHT));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}
	
	protected CountdownTimerView createCountdownView()
	{
		CountdownTimerView countdownView = null;
		
		// Returns null when the countdown is off, so callers must handle a missing view.
		if(!showCountdown) return countdownView;
		
		RelativeLayout.LayoutParams layoutParams =
        	new RelativeLayout.LayoutParams(
        			settings.getSize(LayoutSizes.SizeKey.SP_V_COUNTDOWN_TX_W),
        			settings.getSize(LayoutSizes.SizeKey.SP_V_COUNTDOWN_TX_SZ));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.topMargin =
			settings.getSize(LayoutSizes.SizeKey.SP_V_COUNTDOWN_T_MG);
		// The side margin is added on top of the countdown's own margin. With values 12 and 16,
		// the timer sits 28 from the right edge.
		layoutParams.rightMargin =
			settings.getSize(LayoutSizes.SizeKey.SP_V_COUNTDOWN_R_MG) +
			getSideMargin();
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// The duration comes from the VIDEO slot, which must hold a VideoAsset or the cast throws
		// ClassCastException.
		countdownView = new CountdownTimerView(
				context,
				((VideoAsset)adData.getAsset(AssetSlot.VIDEO)).getDuration(),
				settings.getSize(LayoutSizes.SizeKey.SP_V_COUNTDOWN_TX_SZ));
		countdownView.setLayoutParams(layoutParams);
		
		return countdownView;
	}
	
	@Override
	protected RelativeLayout.LayoutParams createOverlayLayoutParams()
	{
		return null;
	}
	
	@Override
	protected void onReady()
	{
		super.onReady();
		
		if(playing)
		{
			// The video starts here only while playing and only when computeContentRect returns
			// false. When it returns true, this method does not start playback.
			if(!computeContentRect())
			{
				startVideo();
			}
		}
	}
	
	// Splash ads use their own wifi tag size and top margin, with no left margin
	@Override
	protected AudioToggleButton createWifiTag(int timeTagWidth,
			int timeTagHeight,
			int timeTagLeftMargin,
			int timeTagTopMargin,
			int timeTagRightMargin)
	{
		timeTagWidth =
			screenLayout2.getSize(
				ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_WIDTH);
		timeTagHeight =
				screenLayout2.getSize(
					ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_HEIGHT);
		// The left margin is forced to zero, while the right margin passes through unchanged from
		// the caller.
		timeTagLeftMargin = 0;
		timeTagTopMargin =
				screenLayout2.getSize(
					ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_TOP_MARGIN);
				
		return
			super.createWifiTag(
					timeTagWidth,
					timeTagHeight,
					timeTagLeftMargin,
					timeTagTopMargin,
					timeTagRightMargin);
	}

	/** Makes this view for its format in the layout registry. */
	public static class Factory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener listener) {
			return new SplashView(context, format, ad, listener);
		}
	}
}
