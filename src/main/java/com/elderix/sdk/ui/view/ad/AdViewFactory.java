/*
 * Declares how a view for one ad is built for a given format and which events that view reports
 * back to its host. createAdView takes the context, format, ad and a listener. The listener's
 * defaults route view-side and tracker events through chains to a smaller set of host-side
 * methods. For example, a host that overrides only onComplete still hears onPlaybackEnded, which
 * runs onVideoCompleted, then onVideoEnd, then onComplete, and each step in that chain is its own
 * override point.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;

import java.util.List;

public interface AdViewFactory {
   /**
    * What an ad view tells its host. Every event has a plain default, so a host overrides the
    * events it cares for; the view's events hand on to the host-side names (impression, click,
    * dismiss, video steps) that the SDK's controllers implement.
    */
   public interface AdEventListener {
      /**
       * The width and height are dropped here; by default the host only learns that the layout
       * changed.
       */
      default void onViewportChanged(int w, int h) { onLayoutChanged(); }

      default void onAdShown() { onShow(); }
      default void onAdClosed() { onDismiss(); }
      default void onDestroy() {}

      default void hideControls() {}
      default void showControls() {}
      default void onSkip() { onVideoSkipped(); }
      default void onRetry() {}
      default void onExpand() {}
      default void onCollapse() {}
      default void onVideoStarted() { onVideoStart(); }
      default void onVideoResumed() { onResume(); }
      default void onVideoPaused() { onPause(); }
      default void onVideoCompleted() { onVideoEnd(); }
      default void onFullScreenEnter() {}
      default void onFullScreenExit() {}
      /**
       * The no-argument replay, mute and unmute events reach the one-argument host methods with a
       * null matchedId, so overrides of those methods must accept null.
       */
      default void onReplay() { onReplay(null); }
      default void onMute() { onMute(null); }
      default void onUnmute() { onUnmute(null); }
      default void onCountdownTick() {}
      default void onCountdownFinished() {}

      // The tracker's reports, as the views and the custom-event bridge send them.
      default void reportAdError(String error) { onLoadFailed(); }
      /**
       * A custom-event impression is passed on as onImpression, not as onCustomEventImpression. By
       * default reportImpression and reportViewableImpression do nothing unless a host overrides
       * them.
       */
      default void reportCustomEventImpression(String matchedId) { onImpression(matchedId); }
      default void reportReplay(String matchedId) { onVideoFinished(); }
      default void reportImpression(String matchedId) {}
      /**
       * The URL list is handed to onTrackingUrls as it arrives, without any filtering here.
       */
      default void reportProgress(List<String> urls) { onTrackingUrls(urls); }
      default void reportClick(String matchedId) { onClick(matchedId); }
      default void reportUnmute(String matchedId) { onUnmute(matchedId); }
      default void reportViewableImpression(String matchedId) {}
      default void reportMute(String matchedId) { onMute(matchedId); }

      default void onAdIconClicked() { onAction("icon"); }
      default void onPlaybackStarted() { onVideoStarted(); }
      default void onPlaybackEnded() { onVideoCompleted(); }

      // The host-side events.
      default void onPrepared() {}
      default void onStart() {}
      default void onStop() {}
      default void onShow() {}
      default void onDismiss() {}
      default void onImpression(String matchedId) {}
      default void onViewableImpression(String matchedId) {}
      default void onCustomEventImpression(String networkName) {}
      default void onClick(String matchedId) {}
      default void onMute(String matchedId) {}
      default void onUnmute(String matchedId) {}
      default void onReplay(String matchedId) {}
      default void onEngaged() {}
      default void onVideoStart() {}
      default void onVideoEnd() { onComplete(); }
      default void onVideoSkipped() {}
      default void onVideoReplayed() {}
      default void onVideoFinished() {}
      default void onVideoClosed() {}
      default void onVideoError() {}
      default void onVideoProgress(int totalMs, int currentMs) {}
      default void onProgress(int progress, int duration) {}
      default void onTrackingUrls(List<String> trackingUrls) {}
      default void onAction(String action) {}
      default void onRewarded() {}
      default void onLoadFailed() {}
      default void onLayoutChanged() {}
      default void onPause() {}
      default void onResume() {}
      default void onComplete() {}
   }

   /**
    * Builds the view for ad in the given format; the listener passed in receives that view's
    * events through the defaults above.
    */
   public BaseAdView createAdView (Context context, AdFormat format, Ad2 ad, AdEventListener listener);
}
