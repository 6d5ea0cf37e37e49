/*
 * Used for poster-format slideshow ads. It keeps the parent's slide timing, cross-fade and icon
 * layout. It changes only sizing: the width comes from the layout settings, and both the container
 * and the slide rectangle come from computeContentRect.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;

/**
 * Poster variant: fixed poster width and no header padding, and the card height follows adHeight
 * from computeAdHeight.
 */
public class PosterSlideshowCard extends SlideshowCard {
   public PosterSlideshowCard(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
      super(context, format, adData, clickListener);
      // Runs after the parent constructor. From this point, computeAdHeight scales IMAGE1 to this
      // width instead of the parent's adWidth.
      this.adWidth = this.settings.getSize(LayoutSizes.SizeKey.CARD_POSTER_BD_W);
   }

   @Override
   protected int getCardHeight() {
      // Returns adHeight as last stored by computeAdHeight. When IMAGE1 reports 0x0, that method
      // returns 0 without storing anything, so the previous adHeight stays.
      return this.adHeight;
   }

   @Override
   protected RelativeLayout.LayoutParams createContainerLayoutParams() {
      // The container uses the same rectangle as the slides, so its size follows IMAGE1's scaled
      // height.
      return this.computeContentRect();
   }

   @Override
   protected RelativeLayout.LayoutParams computeContentRect() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.adWidth, this.scaledAssetHeight(AssetSlot.IMAGE1));
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      // Only the border width is used as the top margin. The CARD_T_BTM_PD margin is never added,
      // even when cardStyle is set.
      params.topMargin = this.borderWidth;
      return params;
   }

   public static class Factory implements AdViewFactory {
      @Override
      public BaseAdView createAdView(Context context, AdFormat format, Ad2 adData, AdViewFactory.AdEventListener clickListener) {
         return new PosterSlideshowCard(context, format, adData, clickListener);
      }
   }
}
