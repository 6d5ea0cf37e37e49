/*
 * Shows a video ad scaled to fit the screen's content area. The constructor computes the fitted
 * video size, and the overlay width and height come from that size. The countdown timer is
 * anchored to the bottom-left of the content view, and the replay button is centered. A replay tap
 * notifies the presenter and restarts the video only when a replay is pending. Autostart runs from
 * onPrepared.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.countdown.CountdownTimerView;

public class CountdownVideoView extends AbstractAdView {
   private int videoHeight;
   private int videoWidth;

   public CountdownVideoView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener callback) {
      super(context, format, ad, callback);

      // screenLayout must already be set by the superclass constructor. The VIDEO slot must hold a
      // VideoAsset, or the cast throws.
      int contentHeight = this.screenLayout.getSize(ScreenLayout.LayoutKey.CONTENT_HEIGHT);
      int contentWidth = this.screenLayout.getSize(ScreenLayout.LayoutKey.CONTENT_WIDTH);
      VideoAsset videoAsset = (VideoAsset) ad.getAsset(AssetSlot.VIDEO);
      int videoAssetHeight = videoAsset.getHeight();
      int videoAssetWidth = videoAsset.getWidth();

      // Fits the video into the content area, keeping its aspect ratio
      float scaleWidth = (float)contentWidth / (float)videoAssetWidth;
      float scaleHeight = (float)contentHeight / (float)videoAssetHeight;
      // The smaller scale factor decides which side fills the area. For example, a 1280x720 video
      // in a 1080x1920 area gives scaleWidth 0.84375 and scaleHeight 2.67, so the width is 1080
      // and the height is (int)(720 * 0.84375) = 607.
      if(scaleWidth > scaleHeight) {
         this.videoWidth = (int)(videoAssetWidth * scaleHeight);
         this.videoHeight = contentHeight;
      } else {
         this.videoWidth = contentWidth;
         this.videoHeight = (int)(videoAssetHeight * scaleWidth);
      }
   }

   @Override
   protected RelativeLayout.LayoutParams createReplayLayoutParams() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.screenLayout.getSize(ScreenLayout.LayoutKey.REPLAY_WIDTH), this.screenLayout.getSize(ScreenLayout.LayoutKey.REPLAY_HEIGHT));
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      return params;
   }
   
   /**
    * The timer view is added to the host before setupCountdown runs. Nothing is added when the
    * countdown is disabled.
    */
   protected void addCountdown(ViewGroup host) {
      if(this.showCountdown) {
         this.countdownTimerView = this.createCountdownView();
         host.addView(this.countdownTimerView);
         this.setupCountdown();
      }
   }

   protected CountdownTimerView createCountdownView() {
      if(!this.showCountdown) {
         return null;
      } else {
         // The text-size key also serves as the view's height. The timer counts down from the
         // video asset's duration.
         android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(this.screenLayout.getSize(ScreenLayout.LayoutKey.G_COUNTDOWN_TEXT_WIDTH), this.screenLayout.getSize(ScreenLayout.LayoutKey.G_COUNTDOWN_TEXT_SIZE));
         // The bottom and left edges align with the content view, so it must have its id before
         // this runs.
         p.addRule(RelativeLayout.ALIGN_BOTTOM, this.contentView.getId());
         p.addRule(RelativeLayout.ALIGN_LEFT, this.contentView.getId());
         p.leftMargin = this.getCountdownSideMargin();
         p.bottomMargin = this.getCountdownBottomMargin();
         CountdownTimerView view = new CountdownTimerView(this.context, ((VideoAsset)this.adData.getAsset(AssetSlot.VIDEO)).getDuration(), this.screenLayout.getSize(ScreenLayout.LayoutKey.G_COUNTDOWN_TEXT_SIZE));
         view.setLayoutParams(p);
         return view;
      }
   }

   @Override
   protected View.OnClickListener createReplayClickListener() {
      // The pending flag is cleared before restarting, so a second tap does not restart the video
      // again. showIfReady runs on every tap, whether or not a restart happened.
      return new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(CountdownVideoView.this.presenter != null) {
               CountdownVideoView.this.presenter.onReplay();
            }

            if(CountdownVideoView.this.pendingReplay) {
               CountdownVideoView.this.pendingReplay = false;
               CountdownVideoView.this.restartVideo();
            }
            CountdownVideoView.this.showIfReady();
         }
      };
   }
   
   protected int getCountdownSideMargin() {
      return this.screenLayout.getSize(ScreenLayout.LayoutKey.G_COUNTDOWN_SIDE_MARGIN);
   }

   protected int getCountdownBottomMargin() {
      return this.screenLayout.getSize(ScreenLayout.LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN);
   }
   
   @Override
   protected int getOverlayWidth() {
      return this.videoWidth;
   }
   
   @Override
   protected int getOverlayHeight() {
      return this.videoHeight;
   }
   
   @Override
   protected RelativeLayout.LayoutParams getSecondaryLayoutParams() {
      return null;
   }
   
   @Override
   protected void onPrepared() {
      super.onPrepared();
      
      // With autostart on, playback starts here only when computeContentRect returns false; when
      // it returns true, this method starts nothing.
      if(this.autoStart) {
         if(!this.computeContentRect()) {
            this.startPlayback();
            return;
         }
      }
   }
   
   @Override
   protected AudioToggleButton createTagView(int width, int height, int leftMargin, int topMargin, int position) {
      // The width, height and margins passed in are ignored. The splash tag sizes are used
      // instead, with a left margin of 0, and only position is passed through unchanged.
      return super.createTagView(this.screenLayout2.getSize(ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_WIDTH),
            this.screenLayout2.getSize(ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_HEIGHT),
            0,
            this.screenLayout2.getSize(ScreenLayout2.LayoutSize.SPLASH_WIFI_TAG_TOP_MARGIN), position);
   }
}
