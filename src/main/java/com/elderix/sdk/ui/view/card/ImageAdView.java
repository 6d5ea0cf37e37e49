/*
 * Shows a single image ad centred in a black container, with an ad icon in the top-right slot and
 * a sponsor icon unless either is hidden. attachToContainer sizes the ad first. It then creates
 * the centred layout params, which later serve as the content size, and adds the image and the
 * icons. resizeAd shows the sponsor icon only when the displayed width is at least half the screen
 * width, and then refreshes the corner icons.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.torrobex.sdk.CEAdSize;

public class ImageAdView extends BaseAdView {
	private RelativeLayout.LayoutParams layoutParams = null;
	private AudioToggleButton sponsorIcon = null;
	
	ImageAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
		super(context, adFormat, adData, eventListener);
	}
	
	@Override
	public void attachToContainer(RelativeLayout root) {
		super.attachToContainer(root);
		
		// The given root is used as this view's container from here on.
		this.container = root;
		this.container.setBackgroundColor(Color.BLACK);
		
		// Sizing runs before createCenterLayoutParams so the params reflect the resolved size. On
		// this first call sponsorIcon is still null, so the visibility update has no effect until
		// a later resize.
		this.resizeAd(this.getAdSize());
		
		this.layoutParams = createCenterLayoutParams();

		ImageView imageView = new ImageView(this.context);
		imageView.setId(VIEW_ID_CONTENT);
		imageView.setLayoutParams(this.layoutParams);
		imageView.setLayoutParams(this.layoutParams);
		loadImage(AssetSlot.IMAGE1, imageView);
		root.addView(imageView);
		
		// With auto width or auto height, the icons are aligned to the image view
		// (VIEW_ID_CONTENT), whose size sets the ad's size; otherwise 0 is passed.
		int relAlign = 0;
		if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
			relAlign = VIEW_ID_CONTENT;
		}

		// add ad icon to the content view that determines ad width
		if (!this.hideAdIcon) {
			this.topRightView = createAdIcon(false, relAlign);
			if (this.topRightView!=null) {
				root.addView(this.topRightView);
			}
		}

		// add sponsor icon to the content view that determines ad width
		if (!this.hideSponsorIcon) {
			this.sponsorIcon = createSponsorIcon(
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_W),
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_H),
					this.settings.getSize(LayoutSizes.SizeKey.AD_SPONSOR_ICON_MG),
					false, relAlign, false, false);
			if (this.sponsorIcon!=null) {
				root.addView(this.sponsorIcon);
			}
		}
	}
	
	@Override
	public int getContentWidth() {
		// The content size is the size of the centred layout params, or 0 before attachToContainer
		// has run.
		return this.layoutParams!=null ? this.layoutParams.width : 0;
	}
	
	@Override
	public int getContentHeight() {
		return this.layoutParams!=null ? this.layoutParams.height : 0;
	}
	
	@Override
	public void resizeAd(CEAdSize adSize) {
		super.resizeAd(adSize);
		
		if (adSize.isAutoWidth())
			this.updateSponsorVisibility(this.adWidth);
		else
			this.updateSponsorVisibility(adSize.getWidth());
		
		updateCornerIcons(adSize);
	}
	
	private void updateSponsorVisibility(int displayWidth) {
		// Example: on a screen 1080 pixels wide, a 480-pixel display gives 0.44, so the icon is
		// hidden; 540 gives exactly 0.5, so it is shown.
		float d = (float)displayWidth / this.settings.getScreenWidth();
		if (d < 0.5f) {
			if (this.sponsorIcon != null) {
				this.sponsorIcon.setVisibility(View.GONE);
			}
		} else {
			if (this.sponsorIcon != null) {
				this.sponsorIcon.setVisibility(View.VISIBLE);
			}
		}
	}	
	
	public static class ImageAdViewFactory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
			return new ImageAdView(context, adFormat, adData, eventListener);
		}
		
	}
}
