/*
 * Shows a web page ad on a white container with a skip button pinned top-right; the button's click
 * calls goBack. Link loads are intercepted only after isTimedOut is set: they are then opened
 * through TriggerResponse.openUrl and reported to the click listener. Once the page has loaded and
 * the view is resumed, pollRunnable pulses every PlaybackListener in timers every 100 ms. pause
 * cancels that loop and resets the listeners, and resume restarts it.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.format.MediaType2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.PlaybackListener;
import com.elderix.sdk.ui.view.ad.WebViewLayout;
import com.elderix.sdk.util.ViewUtils2;

import java.util.ArrayList;
import java.util.Iterator;

public class SkipButtonCard extends WebViewLayout {
   private ScreenLayout2 screenSizes = null;
   /**
    * The loop reposts itself every 100 ms for as long as mainHandler is non-null. It ends only
    * when pause removes it from the handler.
    */
   protected Runnable pollRunnable = new Runnable() {
      @Override
      public void run() {
         // The for-loop's update clause does the work: each step takes the next listener and calls
         // pulse(0). The body is empty.
         for(Iterator iterator = SkipButtonCard.this.timers.iterator(); iterator.hasNext(); ((PlaybackListener)iterator.next()).pulse(0)) {
            ;
         }

         if(SkipButtonCard.this.mainHandler != null) {
            SkipButtonCard.this.mainHandler.postDelayed(SkipButtonCard.this.pollRunnable, 100L);
         }

      }
   };

   public SkipButtonCard(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
      super(context, format, adData, clickListener);
      this.screenSizes = ScreenLayout2.getInstance(this.context);
      // timers starts empty, and schedulePoll refuses to post while it is empty. Until listeners
      // are added, no polling happens.
      this.timers = new ArrayList<>();
   }

   @Override
   public void attachToContainer(RelativeLayout container) {
      super.attachToContainer(container);
      container.setBackgroundColor(Color.WHITE);
      // currentCue is refreshed only when a cueProvider exists. Otherwise applyCue runs with
      // whatever cue the field already holds.
      if(this.cueProvider != null) {
         this.currentCue = this.cueProvider.getCue(MediaType2.WEBVIEW);
      }

      this.applyCue(MediaType2.WEBVIEW);
      // The size comes from the screen layout's skip dimensions. The two rules below place the
      // button in the container's top-right corner.
      RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(this.screenSizes.getSize(ScreenLayout2.LayoutSize.G_SKIP_WIDTH), this.screenSizes.getSize(ScreenLayout2.LayoutSize.G_SKIP_HEIGHT));
      skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ImageButton skip = new ImageButton(this.context);
      skip.setScaleType(ImageView.ScaleType.FIT_XY);
      skip.setLayoutParams(skipParams);
      skip.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SkipButtonCard.this.goBack();
         }
      });
      // The normal-state drawable is set first, so the button shows it before any touch. The press
      // listener then swaps between the pressed ("_at") and normal ("_nm") images.
      skip.setBackgroundDrawable(this.resourceLoader.loadDrawable("btn_skip_nm.png"));
      skip.setOnTouchListener(ViewUtils2.createPressListener(this.resourceLoader.loadDrawable("btn_skip_at.png"), this.resourceLoader.loadDrawable("btn_skip_nm.png")));
      container.addView(skip);
   }

   @Override
   protected boolean handleUrl(WebView view, String url) {
      boolean handled = false;
      // Every intercepted URL cancels the pending timeout task, whether or not the load is then
      // handled here.
      this.mainHandler.removeCallbacks(this.timeoutTask);
      // Before the timeout flag is set, this returns false and the web view loads the URL itself.
      // After it is set, the URL opens through openUrl and true is returned.
      if(this.isTimedOut) {
         TriggerResponse response = this.adData.getTriggerResponse("*", EventType.CLICK);
         I2WApi api = I2WApi.getInstance(this.context);
         // The in-app choice comes from the "*" click trigger response only when that response is
         // a RedirectHandler. In every other case the URL opens with inApp false.
         if(response != null && response instanceof RedirectHandler) {
            TriggerResponse.openUrl(response.isInApp(), this.context, api.getUserProfile(), url, null);
         } else {
            TriggerResponse.openUrl(false, this.context, api.getUserProfile(), url, null);
         }

         // The click listener is notified after the URL has been opened.
         this.clickListener.onClick(view);
         handled = true;
      }

      return handled;
   }

   @Override
   protected void onPageLoaded() {
      this.schedulePoll();
   }

   private void schedulePoll() {
      // All four conditions must hold. Removing before posting keeps a single 100 ms chain, even
      // when called from both onPageLoaded and resume.
      if(this.isTimedOut && this.isResumed && this.mainHandler != null && this.timers.size() > 0) {
         this.mainHandler.removeCallbacks(this.pollRunnable);
         this.mainHandler.post(this.pollRunnable);
      }

   }

   @Override
   public boolean resume() {
      if(!super.resume()) {
         return false;
      } else {
         // Restarts polling after a pause, provided the timeout flag is still set and listeners
         // exist.
         this.schedulePoll();
         return true;
      }
   }

   @Override
   public boolean pause() {
      if(!super.pause()) {
         return false;
      } else {
         if(this.mainHandler != null) {
            // Stops the poll loop and resets each listener. When mainHandler is null, neither step
            // happens, although pause still returns true.
            this.mainHandler.removeCallbacks(this.pollRunnable);
            Iterator iterator = this.timers.iterator();

            while(iterator.hasNext()) {
               PlaybackListener listener = (PlaybackListener)iterator.next();
               listener.reset();
            }
         }

         return true;
      }
   }

   public static class Factory implements AdViewFactory {
      @Override
      public BaseAdView createAdView(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
         return new SkipButtonCard(context, format, adData, clickListener);
      }
   }
}
