/*
 * Shows one image asset as a centered view the size of the overlay, and drives a list of
 * PlaybackListener timers while the view is shown. showIfReady starts a tick loop on the main
 * handler that pulses every timer every 100 ms. hideIfShown stops the loop and resets each timer,
 * so the next show starts them from scratch. timers starts out empty, and the loop runs only when
 * it holds at least one listener.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.format.MediaType2;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.util.ViewUtils2;

import java.util.ArrayList;

public class ImageButtonAdView extends BaseAdView {
	protected AudioToggleButton imageView = null;
	protected ImageButton closeButton = null;
	protected ScreenLayout2 screenLayout2 = null;
	protected ScreenLayout screenLayout = null;
	
	public ImageButtonAdView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener callback) {
		super(context, format, ad, callback);
		this.screenLayout = ScreenLayout.getInstance(this.context);
		this.screenLayout2 = ScreenLayout2.getInstance(this.context);
		
		this.timers = new ArrayList<PlaybackListener>();
	}
	
	@Override
	public void attachToContainer(RelativeLayout container) {
		super.attachToContainer(container);

		// The image cue is applied before the image view is built. The view is then sized to the
		// overlay, centered, and loaded from the IMAGE1 slot.
		this.applyCue(MediaType2.IMAGE);
		
		int w=this.getOverlayWidth();
		int h=this.getOverlayHeight();
		
		RelativeLayout.LayoutParams vgParams = new RelativeLayout.LayoutParams(w, h);
		vgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.imageView = this.createSimpleImageView(w, h, vgParams);
		this.imageView.setOnTouchListener(this.createTouchListener());
		this.loadImage(AssetSlot.IMAGE1, this.imageView);
		container.addView(this.imageView);
	}
	
	@Override
	public boolean showIfReady() {
		if (!super.showIfReady()) {
			return false;
		}
		
		if (this.mainHandler!=null) {
			if (this.timers.size()>0) {
				// Removing pending callbacks before posting keeps a single tick loop running, even
				// if showIfReady succeeds more than once.
				this.mainHandler.removeCallbacks(this.tickTask);
				this.mainHandler.post(this.tickTask);
			}  
		}
		
		return true;
	}
	
	@Override
	public boolean hideIfShown() {
		if (!super.hideIfShown()) {
			return false;
		}

		if (this.mainHandler!=null) {
			// Stopping the loop first means no pulse can reach a timer after it has been reset.
			this.mainHandler.removeCallbacks(this.tickTask);
			for (PlaybackListener timer:this.timers) {
				timer.reset();
			}
		}
		
		return true;
	}
	
	/**
	 * The button sits at the top-right and calls goBack when clicked. Its press listener switches
	 * between the pressed and normal drawables.
	 */
	protected ImageButton createImageButton (int w, int h, String normalName, String pressName) {		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageButton button = new ImageButton(this.context);	
		button.setScaleType(ImageView.ScaleType.FIT_XY);
      	button.setLayoutParams(p); 
      	
      	button.setOnClickListener(new View.OnClickListener() {				
  			@Override
  			public void onClick(View view) {
  				ImageButtonAdView.this.goBack();  				
  			}
  		});
		
		button.setBackgroundDrawable(this.resourceLoader.getDrawable(normalName));
		button.setOnTouchListener(ViewUtils2.createPressListener(this.resourceLoader.getDrawable(pressName), this.resourceLoader.getDrawable(normalName)));
		
		return button;
	}
	
	@Override
	public int getAdViewWidth() {
	   return this.getOverlayWidth();
	}

	@Override
	public int getAdViewHeight() {
	   return this.getOverlayHeight();
	}
	
	/**
	 * The task re-posts itself every 100 ms for as long as mainHandler is non-null. It always
	 * passes 0 as the time, so listeners keep their own clock.
	 */
	protected Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			for (PlaybackListener timer:ImageButtonAdView.this.timers) {
				timer.pulse(0);
			}
			
			if (ImageButtonAdView.this.mainHandler!=null) {
				ImageButtonAdView.this.mainHandler.postDelayed(ImageButtonAdView.this.tickTask, 100);
			}
		}
	};
}
