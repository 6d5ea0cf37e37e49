/*
 * Builds a card video ad in which the player sits under a static cover image of the same size.
 * onLayoutReady adds the video container and registers the countdown timer. It then creates the
 * cover and overlay views and sizes them all once through onContentWidthChanged. Later width
 * changes call that method again to rebuild the video, surface and cover layout params.
 * computeAdHeight scales the video asset's height to the ad width and stores the result in
 * adHeight. Collapse and expand swap the audio toggle's drawable, and the nested factory creates
 * instances for the view factory lookup.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.CardVideoPlayer;
import com.elderix.sdk.ui.view.wave.WaveLayout;
import com.elderix.sdk.util.ViewUtils2;

public class CoverVideoView extends CardVideoPlayer {
	public CoverVideoView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
		super(context, adFormat, adData, eventListener);
	}
	
	@Override
	protected void onLayoutReady(RelativeLayout container) {
		super.onLayoutReady(container);
				
		// Touch handling is attached directly to the container and to the wrapped views, rather
		// than through getTouchListener, which this class overrides to return null.
		container.setOnTouchListener(createTouchListener());
		
		// add container of video view to the root
        container.addView(videoContainer);
        
        // Only a non-null countdown timer view is put into the shared timers list.
        if (countdownTimerView!=null)
        	timers.add(countdownTimerView);
        
        if (hasCountdown())
        	addCountdownLayout(container);
        
        // coverView must be assigned before onContentWidthChanged runs at the end of this method,
        // because that method sets the cover's layout params without a null check.
        coverView = createCoverView();
        ViewUtils2.addViews(container, new View[] {indicator, audioToggleButton, countdownTimerView, topRightView, bottomLeftView, coverView, replayOverlay, replayButton, countdownView});
		
		addShadows((ViewGroup) container);
		
		// container.getWidth() is 0 if the container has not been laid out yet, so the first
		// sizing may use a zero width until a later width change.
		onContentWidthChanged(container.getWidth());
	}
		
	@Override
	protected ImageView createCoverView() {
		// The cover is as wide as the ad and as tall as the scaled VIDEO slot, and it is
		// top-aligned to the content view, so it lies over the video area.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, scaledAssetHeight(AssetSlot.VIDEO));
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView coverView = new ImageView(context);
		coverView.setBackgroundColor(Color.WHITE);
		// FIT_XY stretches the image to the view bounds without keeping its aspect ratio, and the
		// white background shows wherever no image is drawn.
		coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		coverView.setLayoutParams(layoutParams);
		loadImage(AssetSlot.COVER, coverView);
		
		return coverView;
	}
	
	@Override
	protected RelativeLayout wrapTextureView(VideoTextureView videoTextureView) {
		RelativeLayout layout = super.wrapTextureView(videoTextureView);
		
		// 200 is the id that WebViewAdView gives its web view; if a child with that id is in the
		// wrapped layout, it gets the same touch listener as the container.
		View view = layout.findViewById(200);
		if (view!=null)
			view.setOnTouchListener(createTouchListener());
		
		return layout;
	}
	
	@Override
	protected WaveLayout createAudioWaveView() {
		return null;
	}
	
	@Override
	public View.OnTouchListener getTouchListener() {
		return null;
	}
	
	@Override
	public void onCollapsed() {
		super.onCollapsed();
		
		if (audioToggleButton!=null)
			audioToggleButton.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_on.png"));
	}
	
	@Override
	public void onExpanded() {
		super.onExpanded();
		
		if (audioToggleButton!=null)
			audioToggleButton.setBackgroundDrawable(resourceLoader.loadDrawable("stream_audio_off.png"));
	}
	
	@Override
	public int computeAdHeight() {
		// The cast assumes the VIDEO slot holds a VideoAsset. When both dimensions are 0 the
		// method returns 0 and leaves adHeight unchanged.
		VideoAsset videoAsset = (VideoAsset) adData.getAsset(AssetSlot.VIDEO);
		int videoWidth = videoAsset.getWidth();
		int videoHeight = videoAsset.getHeight();
		if (videoWidth == 0 && videoHeight == 0)
			return 0;

		// Example: a 1280x720 video with adWidth 360 gives 720 * (360 / 1280) = 202.5, which is
		// truncated to 202.
		int height = (int) (videoHeight * ((float)this.adWidth / videoWidth));
		
		this.adHeight = height;
		
		return height;
	}
	
	@Override
	protected void onContentWidthChanged(int width) {
		super.onContentWidthChanged(width);
		
		// The layout params are replaced with fresh objects on every width change, for the video
		// container, for the surface when one exists, and for the cover.
		videoContainer.setLayoutParams(createVideoLayoutParams());
		
		if (videoView!=null)
			videoView.setLayoutParams(createSurfaceLayoutParams());
		
		coverView.setLayoutParams(createCoverLayoutParams());
	}
	
	@Override
	public void destroy() {
		// super.destroy runs while holding this view's monitor, so it cannot overlap other code
		// that synchronizes on the same view.
		synchronized (this) {
			super.destroy();
		}
	}
		
	public static class CoverVideoViewFactory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
			return new CoverVideoView(context, adFormat, adData, eventListener);
		}
		
	}	
}
