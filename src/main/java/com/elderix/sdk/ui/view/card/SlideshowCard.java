/*
 * Stacks the ad's IMAGE1-IMAGE3 images in one content rectangle and cross-fades between them in a
 * loop. markReady builds the layout into cardContainer and reveals the first image. showIfReady
 * resets the clock and starts tickRunnable, which calls createCountdownView every 100 ms to
 * accumulate elapsed time and switch slides. hideIfShown cancels the ticks, and
 * onContentWidthChanged resizes every view and restarts them. Slide timing comes from ad
 * properties, and the card height comes from IMAGE1's aspect ratio at adWidth.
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
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.CardAdView;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.Iterator;

public class SlideshowCard extends CardAdView {
   private static final AssetSlot[] SLIDE_TYPES;
   /**
    * -1 means no slide is shown. setupLayout sets it to 0 once at least one image view exists.
    */
   protected int currentIndex = -1;
   /**
    * -1 is a sentinel: the next tick only records the time and adds nothing to elapsedTime.
    */
   protected long lastTickTime = -1L;
   /**
    * Goes negative after each switch, so the fade time is counted before the next display period
    * begins.
    */
   protected long elapsedTime = 0L;
   /**
    * Default display and transition lengths in milliseconds, used when the ad has no matching
    * property.
    */
   protected long displayTime = 3000L;
   protected long transitionTime = 500L;
   protected View backgroundView = null;
   /**
    * The runnable reposts itself while createCountdownView returns true and mainHandler exists. If
    * that call throws, the exception is swallowed and no repost happens, so ticking stops until it
    * is restarted.
    */
   private Runnable tickRunnable = new Runnable() {
      @Override
      public void run() {
         try {
            if(SlideshowCard.this.createCountdownView(System.currentTimeMillis()) && SlideshowCard.this.mainHandler != null) {
               SlideshowCard.this.mainHandler.postDelayed(SlideshowCard.this.tickRunnable, 100L);
            }
         } catch (Exception e) {
            ;
         }

      }
   };

   static {
      // This order decides slide order. A missing slot is skipped rather than leaving a gap.
      SLIDE_TYPES = new AssetSlot[]{AssetSlot.IMAGE1, AssetSlot.IMAGE2, AssetSlot.IMAGE3};
   }

   public SlideshowCard(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
      super(context, format, adData, clickListener);
      if(this.adData.hasProperty(PropertyKey.TRANSITION_TIME)) {
         this.transitionTime = (long)this.adData.getPropertyValue(PropertyKey.TRANSITION_TIME);
      }

      if(this.adData.hasProperty(PropertyKey.DISPLAY_TIME)) {
         this.displayTime = (long)this.adData.getPropertyValue(PropertyKey.DISPLAY_TIME);
      }

      // Negative property values are clamped to 0. With displayTime 0, a slide advances on any
      // tick whose accumulated time is above zero.
      if(this.transitionTime < 0L) {
         this.transitionTime = 0L;
      }

      if(this.displayTime < 0L) {
         this.displayTime = 0L;
      }

   }

   /**
    * Height is IMAGE1 scaled to adWidth. The top margin adds the header padding only when
    * cardStyle is set, for example border 2 plus padding 10 gives 12.
    */
   protected RelativeLayout.LayoutParams computeContentRect() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.adWidth, this.scaledAssetHeight(AssetSlot.IMAGE1));
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      int headerMargin = this.cardStyle?this.settings.getSize(LayoutSizes.SizeKey.CARD_T_BTM_PD):0;
      params.topMargin = this.borderWidth + headerMargin;
      return params;
   }

   @Override
   public void markReady(int size) {
      super.markReady(size);
      // The layout is built after the base call and is added to cardContainer. Both ready paths do
      // the same.
      this.setupLayout(this.cardContainer);
   }

   @Override
   public void markReadyWithSize(CEAdSize size) {
      super.markReadyWithSize(size);
      this.setupLayout(this.cardContainer);
   }

   @Override
   protected RelativeLayout.LayoutParams createContainerLayoutParams() {
      return this.computeContentRect();
   }

   private void setupLayout(RelativeLayout container) {
      container.setEnabled(true);
      container.setOnTouchListener(this.createTouchListener());
      // One LayoutParams object is shared by the background and every image view.
      // onContentWidthChanged later gives each view its own fresh instance.
      RelativeLayout.LayoutParams contentParams = this.computeContentRect();
      this.backgroundView = new View(this.context);
      this.backgroundView.setLayoutParams(contentParams);
      this.backgroundView.setBackgroundColor(Color.WHITE);
      // The white background carries VIEW_ID_CONTENT, the id used to anchor the icons when the
      // container is not cardContainer.
      this.backgroundView.setId(VIEW_ID_CONTENT);
      container.addView(this.backgroundView);
      this.extraViews = new ArrayList<>();
      AssetSlot[] slots = SLIDE_TYPES;
      int slotCount = slots.length;

      for(int index = 0; index < slotCount; ++index) {
         AssetSlot slot = slots[index];
         // Because absent slots are skipped, extraViews holds zero to three views, and its indices
         // need not match slot numbers. For example, IMAGE1 and IMAGE3 give indices 0 and 1.
         if(this.adData.hasAsset(slot)) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setLayoutParams(contentParams);
            imageView.setOnTouchListener(this.createTouchListener());
            // Each image starts transparent and invisible. Only the first is revealed below, and
            // the others appear through crossfade.
            ViewHelper.setAlpha(imageView, 0.0F);
            imageView.setVisibility(View.INVISIBLE);
            this.loadImage(slot, imageView);
            this.extraViews.add(imageView);
            container.addView(imageView);
         }
      }

      // Reset so that the first tick after layout only stamps the time.
      this.lastTickTime = -1L;
      if(this.extraViews.size() > 0) {
         this.currentIndex = 0;
         View firstView = this.extraViews.get(this.currentIndex);
         firstView.setVisibility(View.VISIBLE);
         ViewHelper.setAlpha(firstView, 1.0F);
      }

      // The ad icon and the sponsor icon get anchor 0 inside cardContainer and VIEW_ID_CONTENT
      // anywhere else. A null return from either creator adds nothing.
      if(!this.hideAdIcon) {
         if(container.equals(this.cardContainer)) {
            this.topRightView = this.createAdIcon(false, 0);
         } else {
            this.topRightView = this.createAdIcon(false, VIEW_ID_CONTENT);
         }

         if(this.topRightView != null) {
            container.addView(this.topRightView);
         }
      }

      if(!this.hideSponsorIcon) {
         int iconWidth = this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W);
         int iconHeight = this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H);
         int iconMargin = this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG);
         if(container.equals(this.cardContainer)) {
            this.bottomLeftView = this.createSponsorIcon(iconWidth, iconHeight, iconMargin, false, 0, false, false);
         } else {
            this.bottomLeftView = this.createSponsorIcon(iconWidth, iconHeight, iconMargin, false, VIEW_ID_CONTENT, false, false);
         }

         if(this.bottomLeftView != null) {
            container.addView(this.bottomLeftView);
         }
      }

      // The countdown view and indicator are added last, so they sit above the slides.
      if(this.countdownView != null) {
         container.addView(this.countdownView);
      }

      if(this.indicator != null) {
         container.addView(this.indicator);
      }

      // Runs with the current adWidth, the same call onContentWidthChanged makes with the new
      // width.
      this.updateCompactLayout(this.adWidth);
   }

   @Override
   protected void onContentWidthChanged(int w) {
      if(this.mainHandler != null) {
         this.mainHandler.removeCallbacks(this.tickRunnable);
      }

      this.backgroundView.setLayoutParams(this.computeContentRect());
      Iterator<View> iterator = this.extraViews.iterator();

      while(iterator.hasNext()) {
         View v = iterator.next();
         // Each image gets a fresh params object, so the views no longer share one.
         v.clearAnimation();
         ((ImageView)v).setLayoutParams(this.computeContentRect());
      }

      // Ticks once right away, which can switch slides. The loop then restarts whenever
      // mainHandler is set, whether or not the card is currently shown.
      if(this.createCountdownView(System.currentTimeMillis()) && this.mainHandler != null) {
         this.mainHandler.postDelayed(this.tickRunnable, 100L);
      }

      this.updateCompactLayout(w);
      // Runs after the compact layout update.
      this.relayoutAd();
   }

   @Override
   public int computeAdHeight() {
      ImageAsset img = (ImageAsset)this.adData.getAsset(AssetSlot.IMAGE1);
      int w = img.getWidth();
      int h = img.getHeight();
      // Returns 0 without storing only when both sides are 0. Width 0 with a nonzero height makes
      // the ratio infinite, and the int cast then gives Integer.MAX_VALUE.
      if(w == 0 && h == 0) {
         return 0;
      } else {
         // Keeps IMAGE1's aspect ratio at adWidth. For example, a 600x400 image at adWidth 300
         // gives 400 * (300 / 600) = 200.
         this.adHeight = (int)((float)h * ((float)this.adWidth / (float)w));
         return this.adHeight;
      }
   }

   /**
    * Both fades run in parallel for transitionTime. The outgoing view is hidden when its fade
    * ends, and the incoming view is made visible when its fade starts.
    */
   private void crossfade(final int fromIndex, final int toIndex) {
      final View fromView = this.extraViews.get(fromIndex);
      final View toView = this.extraViews.get(toIndex);
      ViewPropertyAnimator.animate(fromView).alpha(0.0F).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {
         }

         @Override
         public void onAnimationEnd(Animator animation) {
            fromView.setVisibility(View.INVISIBLE);
         }

         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }
      }).start();
      ViewPropertyAnimator.animate(toView).alpha(1.0F).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {
            toView.setVisibility(View.VISIBLE);
         }

         @Override
         public void onAnimationEnd(Animator animation) {
         }

         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }
      }).start();
   }

   // Advances the slideshow clock and cross-fades to the next image once the display time has passed.
   protected boolean createCountdownView(long currentTime) {
      if(this.lastTickTime == -1L) {
         this.lastTickTime = currentTime;
      } else {
         this.elapsedTime += currentTime - this.lastTickTime;
         this.lastTickTime = currentTime;
         // The comparison is strictly greater than. With displayTime 3000 and 100 ms ticks, the
         // switch lands on the first tick past 3000, about 3100 ms after the clock started.
         if(this.elapsedTime > this.displayTime && this.extraViews.size() > 0) {
            int fromIndex = this.currentIndex;
            // Wraps around to the first slide.
            this.currentIndex = (this.currentIndex + 1) % this.extraViews.size();
            this.crossfade(fromIndex, this.currentIndex);
            // Starting the next count at -transitionTime makes the following switch come about
            // transitionTime + displayTime later, for example 500 + 3000 = 3500 ms.
            this.elapsedTime = -this.transitionTime;
         }
      }

      // Always true, so each caller reposts the tick whenever mainHandler exists.
      return true;
   }

   @Override
   public boolean showIfReady() {
      if(!super.showIfReady()) {
         return false;
      } else {
         // The clock is reset so time spent hidden is not counted. The first tick then only stamps
         // the time.
         this.lastTickTime = -1L;
         this.elapsedTime = 0L;
         if(this.createCountdownView(System.currentTimeMillis()) && this.mainHandler != null) {
            // Removing before posting leaves exactly one tick chain running.
            this.mainHandler.removeCallbacks(this.tickRunnable);
            this.mainHandler.postDelayed(this.tickRunnable, 100L);
         }

         return true;
      }
   }

   @Override
   public boolean hideIfShown() {
      if(!super.hideIfShown()) {
         return false;
      } else {
         if(this.mainHandler != null) {
            // Only the ticks are cancelled. elapsedTime and currentIndex are kept until the next
            // showIfReady resets the clock.
            this.mainHandler.removeCallbacks(this.tickRunnable);
         }

         return true;
      }
   }

   public static class Factory implements AdViewFactory {
      @Override
      public BaseAdView createAdView(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
         return new SlideshowCard(context, format, adData, clickListener);
      }
   }
}
