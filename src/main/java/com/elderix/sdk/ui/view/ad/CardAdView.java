/*
 * Lays out an ad as a card inside a RelativeLayout. markReady or markReadyWithSize creates a fresh
 * container and hands it to layoutCard. layoutCard computes the size, builds cardContainer, adds a
 * visibility overlay when a callback exists, and then calls the onLayoutReady hook so subclasses
 * can fill in the content. resizeAd later reuses cardContainer and visibilityOverlay, so it relies
 * on layoutCard having run first. Both entry points pass false for the card style, which
 * overwrites the true value set in the constructor.
 */
package com.elderix.sdk.ui.view.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.view.VisibilityRelativeLayout;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class CardAdView extends BaseAdView {
   protected static final int grayColor = Color.parseColor("#999999");
   final String borderColorHex = "#E7E7E7";
   protected RelativeLayout cardContainer = null;
   protected View topShadow = null;
   protected View bottomShadow = null;
   protected View leftShadow = null;
   protected View rightShadow = null;
   protected ImageView logoImage = null;
   protected ArrayList<View> extraViews = null;
   protected RelativeLayout headerLayout = null;
   protected ImageView closeIcon = null;
   protected TextView titleView = null;
   protected LinearLayout footerLayout = null;
   protected TextView descriptionView = null;
   protected TextView ctaView = null;
   protected boolean countdownEnabled = false;
   protected int borderWidth = 0;
   protected int cardBackgroundColor = 0;
   protected int cardOffset = 0;
   protected int contentMargin = 0;
   protected int contentPadding = 0;
   protected boolean cardStyle = true;
   protected boolean compactLayout = false;
   protected VisibilityRelativeLayout visibilityOverlay = null;
   protected boolean fullScreenLayout = false;

   /**
    * Before layout, the width starts at the configured card width and the background at a light
    * gray; layoutCard may later change the style flag.
    */
   public CardAdView(Context context, AdFormat format, Ad2 ad, AdViewFactory.AdEventListener callback) {
      super(context, format, ad, callback);
      this.cardStyle = true;
      this.cardBackgroundColor = Color.parseColor("#E7E7E7");
      this.adWidth = this.settings.getSize(LayoutSizes.SizeKey.CARD_BD_W);
   }

   @Override
   @SuppressLint("NewApi")
   public void markReady(int width) {
      super.markReady(width);
      // Integer.MIN_VALUE is treated as "no width given" and is replaced by the configured card
      // width; the height is always auto-sized.
      if(width == Integer.MIN_VALUE) {
         width = this.settings.getSize(LayoutSizes.SizeKey.CARD_BD_W);
      }

      RelativeLayout container = new RelativeLayout(this.context);
      CEAdSize size = new CEAdSize(this.context, width, AUTO_SIZE);
      this.layoutCard(container, size, false);
   }

   @Override
   public void markReadyWithSize(CEAdSize size) {
      super.markReadyWithSize(size);
      RelativeLayout container = new RelativeLayout(this.context);
      this.layoutCard(container, size, false);
   }

   /**
    * computeAdSize must run before adSize is read for the full-screen check. The layout counts as
    * full screen only when the size is full in both width and height, and that flag decides
    * whether the countdown and indicator are highlighted. borderWidth is 0 unless the card style
    * is on.
    */
   private void layoutCard(RelativeLayout container, CEAdSize size, boolean cardStyle) {
      this.cardStyle = cardStyle;
      this.borderWidth = this.cardStyle?this.settings.getSize(LayoutSizes.SizeKey.CARD_BORDER_SZ):0;
      this.computeAdSize(size);
      this.fullScreenLayout = this.adSize.isFullWidth() && this.adSize.isFullHeight();
      if(this.countdownView != null) {
         this.countdownView.setHighlighted(this.fullScreenLayout);
      }

      if(this.indicator != null) {
         this.indicator.setHighlighted(this.fullScreenLayout);
      }

      this.container = container;
      this.container.setEnabled(false);
      this.container.setOnTouchListener(this.createTouchListener());
      this.cardContainer = new RelativeLayout(this.context);
      int width;
      int height;
      if(this.cardStyle) {
         // The card fills the width and its height covers padding and borders.
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getCardHeight());
         this.cardContainer.setLayoutParams(layoutParams);
         this.applyPadding();
         this.cardContainer.setBackgroundColor(this.cardBackgroundColor);
      } else {
         // A fixed size is used only when neither dimension is auto. Otherwise the width is
         // adWidth and the height is the card height, which equals adHeight here because padding
         // and borders are 0 without the card style.
         if(!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
            width = this.adSize.getWidth();
            height = this.adSize.getHeight();
         } else {
            width = this.adWidth;
            height = this.getCardHeight();
         }

         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
         this.cardContainer.setLayoutParams(layoutParams);
         this.cardContainer.setBackgroundColor(Color.BLACK);
         layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
         this.container.setLayoutParams(layoutParams);
      }

      // attach to container
      this.container.addView(this.cardContainer);
      this.onLayoutReady(this.cardContainer);
      // The overlay is inserted at index childCount minus 1, which puts it just before
      // cardContainer (the last child). That way cardContainer draws above it while the overlay
      // still tracks the visibility of the same area, adWidth wide and card height tall.
      if(this.callback != null) {
         this.visibilityOverlay = new VisibilityRelativeLayout(this.context);
         height = this.getCardHeight();
         RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(this.adWidth, height);
         this.visibilityOverlay.setLayoutParams(overlayParams);
         this.visibilityOverlay.setBackgroundDrawable(null);
         this.visibilityOverlay.setVisibilityListener(this.callback);
         // add overlay view
         this.container.addView(this.visibilityOverlay, this.container.getChildCount() - 1);
      }

      this.addAttachListenerView(this.container);
   }

   @Override
   public View getPlayerView() {
      return this.container != null?this.container:this.cardContainer;
   }

   /**
    * Adds the vertical padding and the border on both top and bottom. For example, with padding
    * 10, adHeight 300 and border 2, the result is 20 + 300 + 4 = 324. Without the card style, both
    * padding and border are 0, so the result is just adHeight.
    */
   protected int getCardHeight() {
      int padding = this.cardStyle?this.settings.getSize(LayoutSizes.SizeKey.CARD_T_BTM_PD):0;
      return padding * 2 + this.adHeight + this.borderWidth * 2;
   }

   /**
    * With the card style, the padding goes on cardContainer. Otherwise it goes on the outer
    * container, where both values are 0 unless the card style is on but cardContainer has not been
    * built yet.
    */
   protected void applyPadding() {
      int vPadding = this.cardStyle?this.settings.getSize(LayoutSizes.SizeKey.CARD_T_BTM_PD):0;
      int hPadding = this.cardStyle?this.settings.getSize(LayoutSizes.SizeKey.CARD_L_R_PD):0;
      if(this.cardStyle && this.cardContainer != null) {
         this.cardContainer.setPadding(hPadding, vPadding, hPadding, vPadding);
      } else if(this.container != null) {
         this.container.setPadding(hPadding, vPadding, hPadding, vPadding);
      }
   }

   /**
    * Does nothing unless the card style is on. The view with VIEW_ID_CONTENT must already be in
    * the container, because every shadow is positioned relative to it. The side shadows stretch
    * down to the VIEW_ID_BOTTOM view when the container has one, and otherwise to the content
    * view. Each shadow is borderWidth thick.
    */
   protected void addShadows(ViewGroup container) {
      if(this.cardStyle) {
         int bottomTarget = container.findViewById(CardAdView.VIEW_ID_BOTTOM) != null?CardAdView.VIEW_ID_BOTTOM:VIEW_ID_CONTENT;
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.borderWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
         // The shadows chain by id, so left is built first, then top, right and bottom.
         layoutParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_CONTENT);
         layoutParams.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);
         layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bottomTarget);
         this.leftShadow = new View(this.context);
         this.leftShadow.setId(VIEW_ID_LEFT);
         this.leftShadow.setLayoutParams(layoutParams);
         this.leftShadow.setBackgroundDrawable(this.resourceLoader.getDrawable("shadow_left.9.png"));
         layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderWidth);
         layoutParams.addRule(RelativeLayout.ABOVE, VIEW_ID_LEFT);
         layoutParams.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_LEFT);
         layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_CONTENT);
         this.topShadow = new View(this.context);
         this.topShadow.setId(VIEW_ID_TOP);
         this.topShadow.setLayoutParams(layoutParams);
         this.topShadow.setBackgroundDrawable(this.resourceLoader.getDrawable("shadow_top.9.png"));
         layoutParams = new RelativeLayout.LayoutParams(this.borderWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
         layoutParams.addRule(RelativeLayout.RIGHT_OF, VIEW_ID_CONTENT);
         layoutParams.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_TOP);
         layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bottomTarget);
         this.rightShadow = new View(this.context);
         this.rightShadow.setId(VIEW_ID_RIGHT);
         this.rightShadow.setLayoutParams(layoutParams);
         this.rightShadow.setBackgroundDrawable(this.resourceLoader.getDrawable("shadow_right.9.png"));
         layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderWidth);
         layoutParams.addRule(RelativeLayout.BELOW, bottomTarget);
         layoutParams.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_TOP);
         layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_RIGHT);
         this.bottomShadow = new View(this.context);
         this.bottomShadow.setId(VIEW_ID_MIDDLE);
         this.bottomShadow.setLayoutParams(layoutParams);
         this.bottomShadow.setBackgroundDrawable(this.resourceLoader.getDrawable("shadow_bottom.9.png"));
         ViewUtils2.addViews(container, new View[]{this.leftShadow, this.topShadow, this.rightShadow, this.bottomShadow});
      }
   }

   protected int computeAdHeight() {
      return 300;
   }

   @Override
   public int getAdViewWidth() {
      // Adds the border on both sides; without the card style the border is 0, so this returns
      // adWidth.
      return this.adWidth + this.borderWidth * 2;
   }

   @Override
   public int getAdViewHeight() {
      this.computeAdHeight();
      return this.getCardHeight();
   }

   protected void onLayoutReady(RelativeLayout container) {
   }

   /**
    * Scales the asset's height so that its width matches adWidth. For example, a 1200x600 image
    * with adWidth 600 gives a ratio of 0.5 and a height of 300. Assets that are neither image nor
    * video yield 0.
    */
   protected int scaledAssetHeight(AssetSlot slot) {
      Asset asset = this.adData.getAsset(slot);
      int width = 0;
      int height = 0;
      if(asset.getType() == Asset.AssetType.IMAGE) {
         ImageAsset imageAsset = (ImageAsset)asset;
         width = imageAsset.getWidth();
         height = imageAsset.getHeight();
      } else {
         if(asset.getType() != Asset.AssetType.VIDEO) {
            return 0;
         }

         VideoAsset videoAsset = (VideoAsset)asset;
         width = videoAsset.getWidth();
         height = videoAsset.getHeight();
      }

      float ratio = (float)this.adWidth / (float)width;
      return (int)Math.floor((double)((float)height * ratio));
   }

   /**
    * Reuses the views built by layoutCard. In the non-card branch, the auto-size case sets the
    * height to adHeight, which matches the card height used at layout because padding and borders
    * are 0 there. The overlay is resized under the same callback check that decided whether it was
    * created. After that, subclasses get the container's current width, and updatingSize is
    * cleared.
    */
   @Override
   public void resizeAd(CEAdSize size) {
      super.resizeAd(size);
      this.fullScreenLayout = this.adSize.isFullWidth() && this.adSize.isFullHeight();
      if(this.countdownView != null) {
         this.countdownView.setHighlighted(this.fullScreenLayout);
      }

      if(this.indicator != null) {
         this.indicator.setHighlighted(this.fullScreenLayout);
      }

      int w;
      int h;
      if(this.cardStyle) {
         w = RelativeLayout.LayoutParams.MATCH_PARENT;
         h = this.getCardHeight();
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
         this.cardContainer.setLayoutParams(params);
      } else {
         RelativeLayout.LayoutParams pc = (RelativeLayout.LayoutParams)this.cardContainer.getLayoutParams();
         if(!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
            pc.width = this.adSize.getWidth();
            pc.height = this.adSize.getHeight();
         } else {
            pc.width = this.adWidth;
            pc.height = this.adHeight;
         }

         this.cardContainer.setLayoutParams(pc);
      }

      if(this.callback != null) {
         h = this.getCardHeight();
         w = this.adWidth;
         RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(w, h);
         this.visibilityOverlay.setLayoutParams(overlayParams);
      }

      this.onContentWidthChanged(this.container.getWidth());
      this.updatingSize = false;
   }

   @Override
   public void addCountdownView() {
      super.addCountdownView();
      if(this.countdownView != null) {
         this.countdownView.setHighlighted(this.fullScreenLayout);
      }

      // Keeps a countdown added after updateCompactLayout consistent with the compact state
      // already chosen.
      if(this.compactLayout) {
         ViewUtils2.setVisibility(View.GONE, new View[]{this.countdownView});
      } else {
         ViewUtils2.setVisibility(View.VISIBLE, new View[]{this.countdownView});
      }

   }

   protected void onContentWidthChanged(int w) {
   }

   /**
    * Compact means the content is narrower than half the screen. For example, w 500 on a 1080-wide
    * screen gives about 0.46, so the indicator, countdown and overlay are hidden.
    */
   protected void updateCompactLayout(int w) {
      this.compactLayout = (float)w / (float)this.settings.screenWidth() < 0.5F;
      if(this.compactLayout) {
         ViewUtils2.setVisibility(View.GONE, new View[]{this.indicator, this.countdownView, this.overlayView});
      } else {
         ViewUtils2.setVisibility(View.VISIBLE, new View[]{this.indicator, this.countdownView, this.overlayView});
      }

   }
}
