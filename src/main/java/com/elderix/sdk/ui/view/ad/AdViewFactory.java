package com.elderix.sdk.ui.view.ad;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;

import java.util.List;

/**
 * Builds the ad view for a format and passes it a listener for its UI and playback events.
 */
public interface AdViewFactory {
   /**
    * Events a created ad view reports back to its host; calls for one ad come through the listener
    * given to createAdView.
    */
   public interface AdEventListener {
      public void onViewportChanged (int w, int h);
      
      public void onAdShown();
      public void onAdClosed();
      public void onDestroy();
      
      public void hideControls();
      public void showControls();
      public void onSkip();
      public void onRetry();
      public void onExpand();
      public void onCollapse();
      public void onVideoStarted();
      public void onVideoResumed();
      public void onVideoPaused();
      public void onVideoCompleted();
      public void onFullScreenEnter();
      public void onFullScreenExit();
      public void onReplay();
      public void onMute();
      public void onUnmute();
      public void onCountdownTick();
      
      public void showLogo(String logo);
      public void showWarning(String warning);
      public void showTitle(String title);
      public void showDescription(String description);
      public void showImages(List<String> src);
      public void showMessage(String msg);
      public void playVideo(String src);
      public void showButtonText(String cta);
      public void openUrl(String url);
   }
   
   public BaseAdView createAdView (Context context, AdFormat format, Ad2 ad, AdEventListener listener);
}
