/*
 * Cycles through up to three image assets, cross-fading from each one to the next in a black
 * container with ad and sponsor icons. attachToContainer creates a transparent, invisible image
 * view for each image slot the ad has, then makes the first one fully visible. While the view is
 * shown, a runnable on the main handler ticks every 100 ms and adds the elapsed time. Once a slide
 * has been displayed longer than the display duration, the tick fades to the next image, wrapping
 * back to the first. Showing resets the timing and starts the ticker, and hiding removes it.
 * Display and transition times default to 3000 and 500 ms.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.nineoldandroids.animation.Animator;
import com.elderix.nineoldandroids.view.ViewHelper;
import com.elderix.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class SlideshowView extends BaseAdView {
	/**
	 * Slots are checked in this order, so the slideshow follows it and skips any slot the ad
	 * lacks.
	 */
	private static final AssetSlot[] imageTypes = { AssetSlot.IMAGE1, AssetSlot.IMAGE2, AssetSlot.IMAGE3 };
	/**
	 * Index into imageViews of the slide on screen; it stays -1 until attach finds at least one
	 * image.
	 */
	private int currentIndex = -1;
	/**
	 * -1 means the next tick only records the time and adds no elapsed time.
	 */
	private long lastFrameTime = -1;
	/**
	 * Time spent on the current slide. It is set negative at a transition so the fade time is not
	 * counted as display time.
	 */
	private long slideElapsedTime = 0;
	private long displayDuration = 3000;
	private long transitionDuration = 500;
	private ArrayList<View> imageViews = null;
	
	SlideshowView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
		super(context, adFormat, adData, eventListener);
		
		// The defaults stay in place when the ad lacks these properties.
		if (this.adData.hasProperty(PropertyKey.TRANSITION_TIME))
			this.transitionDuration = (long) this.adData.getPropertyValue(PropertyKey.TRANSITION_TIME);
		
		if (this.adData.hasProperty(PropertyKey.DISPLAY_TIME))
			this.displayDuration = (long) this.adData.getPropertyValue(PropertyKey.DISPLAY_TIME);
	}
	
	@Override
	public void attachToContainer(RelativeLayout root) {
		super.attachToContainer(root);
		
		this.container = root;
		this.container.setBackgroundColor(Color.BLACK);
		
		this.resizeAd(this.getAdSize());
		
		// One params object is shared by all slides, so they overlap exactly; getContentWidth and
		// getContentHeight read it through the first slide.
		RelativeLayout.LayoutParams layoutParams = createCenterLayoutParams();
		
		this.imageViews = new ArrayList<View>();
		for (AssetSlot imageType : SlideshowView.imageTypes) {
			if (!this.adData.hasAsset(imageType))
				continue;
			
			// create views
			ImageView imageView = new ImageView(this.context);
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			imageView.setLayoutParams(layoutParams);
			imageView.setId(VIEW_ID_CONTENT+0);
			// Each slide starts transparent and invisible, so only the one chosen below shows
			// until a cross-fade.
			ViewHelper.setAlpha(imageView, 0.0f);
			imageView.setVisibility(View.INVISIBLE);
			
			loadImage(imageType, imageView);
			this.imageViews.add(imageView);
			root.addView(imageView);
		}
		
		int relAlign = 0;
		if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
			relAlign = VIEW_ID_CONTENT;
		}

		// add ad icon to the content view that determines ad width
		if (!this.hideAdIcon) {
			this.topRightView = createAdIcon(false, relAlign);
			if (this.topRightView!=null) {
				root.addView(this.topRightView);
			}
		}

		// add sponsor icon to the content view that determines ad width
		if (!this.hideSponsorIcon) {
			this.bottomLeftView = createSponsorIcon(
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG),
					false, relAlign, false, false);
			if (this.bottomLeftView!=null) {
				root.addView(this.bottomLeftView);
			}
		}
		
		// Timing restarts on attach; the first tick after it only records its time.
		this.lastFrameTime = -1;
		if (this.imageViews.size()>0) {
			this.currentIndex = 0;
			
			View fadeInImageView = this.imageViews.get(this.currentIndex);
			fadeInImageView.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(fadeInImageView, 1.0f);
		}
	
		// This uses the container's current width; a width of 0 before layout gives a ratio of 0,
		// which hides the sponsor icon.
		this.updateSponsorVisibility(this.container.getWidth());
	}
	
	/**
	 * Both fades run at the same time over transitionDuration. The outgoing view is made invisible
	 * only when its fade ends, and the incoming view is made visible when its fade starts.
	 */
	private void crossFade(final int fadeOutIndex, final int fadeInIndex) {
		final View fadeOutImageView = this.imageViews.get(fadeOutIndex);
		final View fadeInImageView = this.imageViews.get(fadeInIndex);

		ViewPropertyAnimator.animate(fadeOutImageView).alpha(0.0f).setDuration(this.transitionDuration).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOutImageView.setVisibility(View.INVISIBLE);
			}			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();	


		ViewPropertyAnimator.animate(fadeInImageView).alpha(1.0f).setDuration(this.transitionDuration).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				fadeInImageView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
			}			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();	
	}
	
	private Runnable frameTicker = new Runnable() {
		@Override
		public void run() {
			// The tick always returns true, so the loop reposts itself every 100 ms until
			// hideIfShown removes the callback or mainHandler is null.
			if (createCountdownView(System.currentTimeMillis()) && mainHandler!=null)
				mainHandler.postDelayed(frameTicker, 100);
		}
	};
	
	/**
	 * Advances the slideshow clock. Example with the defaults: each 100 ms tick adds about 100 to
	 * slideElapsedTime. Once the total passes 3000, the next slide fades in and the counter
	 * becomes -500. The new slide therefore starts counting only after the 500 ms fade and then
	 * stays for 3000 ms more.
	 */
	protected boolean createCountdownView(long now) {
		if (this.lastFrameTime==-1) {
			this.lastFrameTime = now;
		}
		else {
			this.slideElapsedTime += (now-this.lastFrameTime);
			this.lastFrameTime = now;
			
			if (this.slideElapsedTime>this.displayDuration && this.imageViews.size()>0) {		
				int fadeOutIndex = this.currentIndex;
				// Example with three slides: index 2 becomes (2 + 1) % 3 = 0, wrapping back to the
				// first slide.
				this.currentIndex = (this.currentIndex+1)%this.imageViews.size();
				crossFade(fadeOutIndex, this.currentIndex);
				
				this.slideElapsedTime = -transitionDuration;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean showIfReady() {
		if (!super.showIfReady())
			return false;
		
		// Resetting here keeps time spent hidden from counting toward the current slide.
		this.lastFrameTime = -1;
		this.slideElapsedTime = 0;
		
		if (this.createCountdownView(System.currentTimeMillis()) && this.mainHandler!=null) {
			// Any pending tick is removed before posting, so repeated shows do not start a second
			// loop.
			this.mainHandler.removeCallbacks(frameTicker);
			this.mainHandler.postDelayed(frameTicker, 100);
		}

		return true;
	}
	
	@Override
	public boolean hideIfShown() {
		if (!super.hideIfShown())
			return false;
		
		if (this.mainHandler!=null)
			this.mainHandler.removeCallbacks(frameTicker);
		
		return true;
	}
		
	@Override
	public int getContentWidth() {
		// Returns 0 before attach, when no slide exists, or when the first slide has no layout
		// params.
		if (this.imageViews==null || this.imageViews.size()<=0 || this.imageViews.get(0).getLayoutParams()==null)
			return 0;
		
		return this.imageViews.get(0).getLayoutParams().width;	
	}
	
	@Override
	public int getContentHeight() {
		if (this.imageViews==null || this.imageViews.size()<=0 || this.imageViews.get(0).getLayoutParams()==null)
			return 0;
		
		return this.imageViews.get(0).getLayoutParams().height;	
	}
	
	private void updateSponsorVisibility(int displayWidth) {
		float d = (float)displayWidth / this.settings.getScreenWidth();

		// Same rule as the image ad: the sponsor icon is hidden when the display width is below
		// half the screen width.
		if (d < 0.5f) {
			if (this.bottomLeftView != null) {
				this.bottomLeftView.setVisibility(View.GONE);
			}
		} else {
			if (this.bottomLeftView != null) {
				this.bottomLeftView.setVisibility(View.VISIBLE);
			}
		}
	}	
	
	@Override
	public void resizeAd(CEAdSize size) {
		super.resizeAd(size);
		
		updateCornerIcons(size);
	}
	
	public static class SlideshowViewFactory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
			return new SlideshowView(context, adFormat, adData, eventListener);
		}
		
	}
}
