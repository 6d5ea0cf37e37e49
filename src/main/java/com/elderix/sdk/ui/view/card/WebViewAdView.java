/*
 * Plays a VPAID ad inside a web view layered into the cover video card. The constructor resolves
 * the creative's local URL, the video file name and duration, and the optional ad parameters, and
 * does so only when a VPAID asset exists. onLayoutReady creates the web view and a web player. It
 * puts the web view at the bottom of the video container with a touch overlay just above it, wires
 * the impression states and the replay listener, then loads the video. Clicks, errors, pause and
 * resume send named VPAID events to the player, and width changes reapply the player's layout.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.TextFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.vpaid.VideoPlayer2;
import com.elderix.sdk.vpaid.VpaidWebPlayer;
import com.elderix.sdk.ui.impression.WebViewHelper;
import com.elderix.sdk.ui.view.CEWebView;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.util.List;

import org.json.JSONObject;

public class WebViewAdView extends CoverVideoView {
	/**
	 * Local URL of the VPAID creative: the storage base URL followed by the asset's file name. It
	 * is null when the ad has no VPAID asset.
	 */
	private String baseUrl = null;
	private String adParam = null;
	private WebView webView = null;
	private WebViewHelper progressListener = null;
	private VpaidWebPlayer videoPlayer = null;
	private String mediaUrl = null;
	/**
	 * Taken from the video asset and passed to the player in seconds, so 15000 becomes 15.0.
	 */
	private int videoDurationMs = 0;
	
	public WebViewAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
		super(context, adFormat, adData, eventListener);
		
		RemoteFileAsset vpaidAsset = (RemoteFileAsset) this.adData.getAsset(AssetSlot.VPAID);
		if (vpaidAsset!=null) {
			StorageManager storageManager = StorageManager.getInstance(this.context);

			this.baseUrl = storageManager.getBaseUrl()+vpaidAsset.getFileName();

			VideoAsset videoAsset = (VideoAsset) this.adData.getAsset(AssetSlot.VIDEO);
			if (videoAsset!=null) {
				this.videoDurationMs = videoAsset.getDuration();
				this.mediaUrl = videoAsset.getFileName();

				TextFileAsset adParamAsset = (TextFileAsset) this.adData.getAsset(AssetSlot.AD_PARAM);
				if (adParamAsset!=null)
					this.adParam = adParamAsset.getFileName();
			}
		}
	}
	

    @Override
    protected void initTouchGuard(Context context) {
        // The touch guard is a player controller; it receives the web player in onLayoutReady.
        touchGuard = new VideoPlayerController(this.context);
    }

	@Override
	protected String buildVideoKey(VideoAsset videoAsset) {
		// Returns the media file name stored by the constructor, whatever asset is passed in. It
		// is null when the ad lacks a VPAID or video asset.
		return this.mediaUrl;
	}
	
	@Override
	protected void onLayoutReady(RelativeLayout container) {
		super.onLayoutReady(container);
		
		// super.onLayoutReady runs first, so videoContainer and the cover already exist when the
		// web view is inserted.
		this.progressListener = new WebViewHelper();

		this.webView = new CEWebView(context, false, false);
		// Id 200 is the one CoverVideoView.wrapTextureView looks up when attaching its touch
		// listener.
		this.webView.setId(200);

		this.videoPlayer = new VpaidWebPlayer(this.mainHandler);
		this.videoPlayer.initialize(context, this.baseUrl, this.adParam, this.webView, this.progressListener, adData.getAdConfig());
		this.videoPlayer.updateDuration(this.videoDurationMs/1000.0f);
		this.videoPlayer.applyLayout(context, createContainerLayoutParams());
		this.videoPlayer.setReplayListener(new VpaidWebPlayer.ReplayListener() {
			@Override
			public void onReplay() {
				showCoverOnly();
			}
		});

		this.touchGuard.setPlayer(this.videoPlayer);

		if (this.videoContainer!=null) {
			// Index 0 puts the web view below every other child of the video container.
			this.videoContainer.addView(this.webView, 0);

			// touch-receiving overlay placed right above the web view
			View view = new View(context);
			view.setLayoutParams(createContainerLayoutParams());
			view.setOnTouchListener(createTouchListener());
			// Inserting at one past the web view's index keeps the overlay directly above it, so
			// touches on the video area reach the overlay's listener before the web content.
			this.videoContainer.addView(view, 1+this.videoContainer.indexOfChild(this.webView));
		}
		
		// The first four impression states each send one VPAID event name to the player; the other
		// states send nothing.
		addViewTrackerListener(new ImpressionTracker.StateListener() {
			@Override
			public void onLoaded() {
				videoPlayer.sendVpaidEvent("AdVideoStart");
			}

			@Override
			public void onShown() {
				videoPlayer.sendVpaidEvent("AdVideoFirstQuartile");
			}

			@Override
			public void onHidden() {
				videoPlayer.sendVpaidEvent("AdVideoMidpoint");
			}

			@Override
			public void onPaused() {
				videoPlayer.sendVpaidEvent("AdVideoThirdQuartile");
			}

			@Override
			public void onResumed() {
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onSkipped() {
			}

			@Override
			public void onClicked() {
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void onOverlaysDetected(List<String> list) {
			}
		});

		// Failures while loading are logged rather than thrown, including a wrong asset type in
		// the VIDEO slot, and the layout already built stays in place.
		try {
			VideoAsset asset = (VideoAsset) adData.getAsset(AssetSlot.VIDEO);
			videoPlayer.setVideoPath(buildVideoKey(asset));
			videoPlayer.load();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public boolean showIfReady() {
		if (!super.showIfReady()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public View getAdViewForLayout() {
		return this.webView;
	}
	
	@Override
	public void destroy() {
		// The player is destroyed before the base teardown, and any throwable from either step is
		// logged and swallowed.
		try {
			if (this.videoPlayer!=null)
				this.videoPlayer.destroy();
			
			super.destroy();
		} catch (Throwable t) {
			Logger.logException(t);
		}
	}
	
	@Override
	protected boolean handleError(VideoPlayer2 videoPlayer, final JSONObject payload) {
		// Showing the cover and passing the payload to the presenter's openUrl happen later on the
		// main thread, and are skipped without a main handler. The base handler's result is
		// returned at once, without waiting for them.
		if (this.mainHandler!=null) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						showCoverOnly();

						if (presenter!=null) {
							presenter.openUrl(payload.toString());
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
		}

		return super.handleError(videoPlayer, payload);
	}
	
	@Override
	protected void onContentWidthChanged(int width) {
		super.onContentWidthChanged(width);

		if (this.videoPlayer!=null) {
			this.videoPlayer.applyLayout(context, createContainerLayoutParams());
		}
	}

	@Override
	protected RelativeLayout.LayoutParams createContainerLayoutParams() {
		RelativeLayout.LayoutParams lp = super.createContainerLayoutParams();
		// The top margin is forced to 0, so the web player lines up with the container's top.
		lp.topMargin = 0;

		return lp;
	}

	@Override
	protected String buildAdKey(AdFormat adFormat, Ad2 adData) {
		// An adKey that is already set is reused instead of being rebuilt.
		return this.adKey != null ? this.adKey : super.buildAdKey(adFormat, adData);
	}

	@Override
	public void onAdClicked() {
		super.onAdClicked();

		if (this.videoPlayer!=null)
			this.videoPlayer.sendVpaidEvent("AdClickThru");
	}

	@Override
	protected void notifyError(String error) {
		super.notifyError(error);

		if (this.videoPlayer!=null)
			this.videoPlayer.sendVpaidEvent("AdImpression");
	}

	@Override
	protected void pauseAd() {
		super.pauseAd();

		if (this.videoPlayer!=null)
			this.videoPlayer.sendVpaidEvent("AdInteraction");
	}

	@Override
	protected void resumeAd() {
		super.resumeAd();

		if (this.videoPlayer!=null)
			this.videoPlayer.sendVpaidEvent("AdInteraction");
	}

	public static class WebViewAdViewFactory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
			return new WebViewAdView(context, adFormat, adData, eventListener);
		}
	}
}
