/*
 * Plays a VPAID creative inside a web view. The constructor resolves the VPAID file path under the
 * storage root and, when that exists, the video's file name, duration and ad-parameter file name.
 * createView builds the web view with a touch mask on top, initializes a VpaidWebPlayer with those
 * values, and registers the player with the VideoPlayerController. startPlayback then points the
 * player at the video and loads it. Impression, click, interaction and tracker-state callbacks are
 * forwarded to the player as VPAID event names, and player events trigger resetVideo and the
 * presenter on the main handler.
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
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.impression.WebViewHelper;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.vpaid.VideoPlayer2;
import com.elderix.sdk.vpaid.VpaidWebPlayer;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.ui.view.CEWebView;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;

import java.util.List;

import org.json.JSONObject;

public class VpaidVideoCard extends ImageButtonView {
   private WebView webView = null;
   private WebViewHelper webSettings = null;
   private VpaidWebPlayer videoPlayer = null;
   private String videoUrl = null;
   private int videoDuration = 0;
   private String vpaidUrl;
   private String adParameters;

   public VpaidVideoCard(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
      super(context, format, adData, clickListener);
      RemoteFileAsset vpaidFile = (RemoteFileAsset)this.adData.getAsset(AssetSlot.VPAID);
      // Without a VPAID asset, every path field stays null and the duration stays 0. The video
      // fields are read only when the VPAID asset is present.
      if (vpaidFile != null) {
         String videoFile = StorageManager.getInstance(this.context).getRootDir();
         // The root directory and the file name are joined with no separator added between them.
         this.vpaidUrl = videoFile + vpaidFile.getFileName();

         VideoAsset videoAsset = (VideoAsset)this.adData.getAsset(AssetSlot.VIDEO);
         if(videoAsset != null) {
            this.videoDuration = videoAsset.getDuration();
            this.videoUrl = videoAsset.getFileName();
            TextFileAsset adParam = (TextFileAsset)this.adData.getAsset(AssetSlot.AD_PARAM);
            if (adParam != null) {
               // Keeps the AD_PARAM asset's file name, which initialize receives as its parameters
               // argument.
               this.adParameters = adParam.getFileName();
            }
         }
      }
   }

   @Override
   protected void initResourceLoader(Context context) {
      // Installs a VideoPlayerController in place of the base resource loader. The parameter is
      // unused, and this.context is passed instead.
      this.playerController = new VideoPlayerController(this.context);
   }

   @Override
   protected String getVideoSource(VideoAsset asset) {
      // Ignores the asset argument and returns the file name captured in the constructor, which is
      // null when the VPAID or video asset was missing.
      return this.videoUrl;
   }

   @Override
   protected View createView(int width, int height) {
      this.webSettings = new WebViewHelper();
      this.webView = new CEWebView(this.context, false, false);
      this.webView.setId(200);
      // The player receives mainHandler as it stands at this moment.
      this.videoPlayer = new VpaidWebPlayer(this.mainHandler);
      this.videoPlayer.initialize(this.context, this.vpaidUrl, this.adParameters, this.webView, this.webSettings, this.adData.getConfig());
      // The duration is divided by 1000 before it reaches the player, so 15000 becomes 15.0.
      this.videoPlayer.updateDuration((float)this.videoDuration / 1000.0F);
      this.videoPlayer.applyLayout(this.context, this.getContentLayoutParams());
      this.videoPlayer.setReplayListener(new VpaidWebPlayer.ReplayListener() {
         @Override
         public void onReplay() {
            VpaidVideoCard.this.resetVideo();
         }
      });
      // From here on, the controller drives this player.
      this.playerController.setPlayer(this.videoPlayer);
      RelativeLayout v = new RelativeLayout(this.context);
      v.setLayoutParams(this.getContentLayoutParams());
      v.addView(this.webView, 0);
      // The mask has the same bounds as the web view and is added after it, so it sits on top and
      // sends touches to adTouchListener.
      View mask = new View(this.context);
      mask.setLayoutParams(this.getContentLayoutParams());
      mask.setOnTouchListener(this.adTouchListener);
      v.addView(mask);
      // The wrapper carries VIEW_ID_CONTENT, while the web view inside it keeps id 200.
      v.setId(VIEW_ID_CONTENT);
      return v;
   }

   @Override
   public void startPlayback(RelativeLayout container) {
      super.startPlayback(container);
      // The VAST tracker's states are mapped to VPAID progress events: loaded is the start, and
      // shown, hidden and paused are the three quartiles. They are sent without a null check on
      // videoPlayer.
      this.addStateListener(new ImpressionTracker.StateListener() {
         @Override
         public void onLoaded() {
            VpaidVideoCard.this.videoPlayer.sendVpaidEvent("AdVideoStart");
         }

         @Override
         public void onShown() {
            VpaidVideoCard.this.videoPlayer.sendVpaidEvent("AdVideoFirstQuartile");
         }

         @Override
         public void onHidden() {
            VpaidVideoCard.this.videoPlayer.sendVpaidEvent("AdVideoMidpoint");
         }

         @Override
         public void onSkipped() {
         }

         @Override
         public void onCompleted() {
         }

         @Override
         public void onPaused() {
            VpaidVideoCard.this.videoPlayer.sendVpaidEvent("AdVideoThirdQuartile");
         }

         @Override
         public void onResumed() {
         }

         @Override
         public void onFailed() {
         }

         @Override
         public void onClicked() {
         }

         @Override
         public void onOverlaysDetected(List<String> overlays) {
         }
      });

      // setVideoPath must come before load. A failure in either is logged, and startPlayback still
      // returns normally.
      try {
         this.videoPlayer.setVideoPath(this.getVideoSource((VideoAsset)this.adData.getAsset(AssetSlot.VIDEO)));
         this.videoPlayer.load();
      } catch (Exception e) {
         Logger.logException(e);
      }

   }

   @Override
   public View getView() {
      // Returns the inner web view, not the wrapper built by createView.
      return this.webView;
   }

   @Override
   public void release() {
      try {
         // The player is destroyed before the base release. Any Throwable from either step is
         // logged rather than thrown.
         if(this.videoPlayer != null) {
            this.videoPlayer.destroy();
         }

         super.release();
      } catch (Throwable e) {
         Logger.logException(e);
      }

   }

   @Override
   protected boolean handleEvent(VideoPlayer2 player, final JSONObject event) {
      // resetVideo and the presenter notification are deferred to the main handler, while the base
      // result is returned at once. With no handler, neither of them runs.
      if(this.mainHandler != null) {
         this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               try {
                  VpaidVideoCard.this.resetVideo();
                  if(VpaidVideoCard.this.presenter != null) {
                     VpaidVideoCard.this.presenter.onPlayerEvent(event.toString());
                  }
               } catch (Exception e) {
                  Logger.logException(e);
               }

            }
         });
      }

      return super.handleEvent(player, event);
   }

   @Override
   protected String resolveAdTitle(AdFormat adFormat, Ad2 adData) {
      // A non-null adKey replaces the base title.
      return this.adKey == null?super.resolveAdTitle(adFormat, adData):this.adKey;
   }

   @Override
   public void onClickThrough() {
      // The base click-through handling runs first. The VPAID event is sent only when a player
      // exists.
      super.onClickThrough();
      if(this.videoPlayer != null) {
         this.videoPlayer.sendVpaidEvent("AdClickThru");
      }

   }

   @Override
   protected void onImpression(String name) {
      super.onImpression(name);
      if(this.videoPlayer != null) {
         // Sent after the base impression handling, whatever name was passed in.
         this.videoPlayer.sendVpaidEvent("AdImpression");
      }

   }

   @Override
   protected void onInteraction() {
      super.onInteraction();
      if(this.videoPlayer != null) {
         this.videoPlayer.sendVpaidEvent("AdInteraction");
      }

   }

   @Override
   protected void onSecondInteraction() {
      super.onSecondInteraction();
      if(this.videoPlayer != null) {
         // First and second interactions both send the same "AdInteraction" event.
         this.videoPlayer.sendVpaidEvent("AdInteraction");
      }

   }


   /** Makes this view for its format in the layout registry. */
   public static class Factory implements AdViewFactory {
      @Override
      public BaseAdView createAdView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener listener) {
         return new VpaidVideoCard(context, format, ad, listener);
      }
   }
}
