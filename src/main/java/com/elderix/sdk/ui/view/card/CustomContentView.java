/*
 * Shows content supplied by a custom event adapter taken from the ad data, inside a black
 * container. The constructor takes the adapter and its view and gives that view the content id.
 * attachToContainer sizes the ad, computes the content rectangle and then adds the view. Every
 * resize or fixed-width change recomputes that rectangle. destroy releases the adapter and clears
 * it from the ad data before the base teardown.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.torrobex.sdk.CEAdSize;

public class CustomContentView extends BaseAdView {
	private CustomEventAdapter adSource = null;
	private View contentView;
	
	CustomContentView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
		super(context, adFormat, adData, eventListener);

		// This may be null; in that case nothing is added to the container and destroy skips the
		// adapter.
		this.adSource = this.adData.getCustomEvent();
		if (this.adSource!=null) {
			this.contentView = this.adSource.getView();
			// Giving the adapter's view VIEW_ID_CONTENT makes it the target of any layout rule
			// that points at that id.
			if (this.contentView!=null)
				this.contentView.setId(VIEW_ID_CONTENT);
		}
	}
	
	@Override
	public void attachToContainer(RelativeLayout root) {
		super.attachToContainer(root);
		
		this.container.setBackgroundColor(Color.BLACK);
		
		this.resizeAd(this.getAdSize());
		
		this.computeContentRect();
		
		// The view is added only after computeContentRect has given it centred layout params.
		if (this.contentView!=null)
			this.container.addView(this.contentView);
	}
	
	@Override
	public void destroy() {
		if (this.adSource!=null) {
			this.adSource.destroy();

			// Clearing the custom event after destroying the adapter keeps the destroyed adapter
			// out of the ad data for any later view built from the same ad.
			this.adData.setCustomEvent(null);
		}
		
		super.destroy();
	}
	
	@Override
	public void setFixedWidth(int maxWidth) {
		super.setFixedWidth(maxWidth);
		
		this.computeContentRect();
	}
	
	@Override
	public void resizeAd(CEAdSize adSize) {
		super.resizeAd(adSize);
		
		this.computeContentRect();
	}

	@Override
	public int getContentWidth() {
		return this.adSize.isAutoWidth() ? this.adWidth : this.adSize.getWidth();
	}
	
	@Override
	public int getContentHeight() {
		return this.adSize.isAutoHeight() ? this.adHeight : this.adSize.getHeight();
	}
	
	private void computeContentRect() {
		// Only with auto width, a fixed height and a still negative adHeight is the container's
		// height forced to the requested height. This requires the container to already have
		// layout params.
		if (this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
			if (this.adHeight<0) {
				this.container.getLayoutParams().height = this.adSize.getHeight();
			}
		}
		
		if (this.contentView!=null)
			this.contentView.setLayoutParams(this.createCenterLayoutParams());
	}
	
	public static class CustomContentViewFactory implements AdViewFactory {
		@Override
		public BaseAdView createAdView(Context context, AdFormat adFormat, Ad2 adData, AdViewFactory.AdEventListener eventListener) {
			return new CustomContentView(context, adFormat, adData, eventListener);
		}
	}
}
